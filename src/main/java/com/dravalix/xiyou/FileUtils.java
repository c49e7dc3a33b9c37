package com.dravalix.xiyou;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	/**
	 * Copies src over dest (the destination comes first). Returns 0 on success, -1 on failure.
	 */
	public static int copyTo(File dest, File src)
	{
		try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest))
		{
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) > 0)
			{
				out.write(buffer, 0, count);
			}
			return 0;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return -1;
		}
	}
}

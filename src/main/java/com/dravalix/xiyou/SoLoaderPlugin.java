/*
 * Swaps in a downloaded IL2CPP native library and makes the class loader search a private "lib"
 * directory before its usual native paths. loadNewIl2CPPLib checks the downloaded metadata file
 * and two marker files with a ".c" name. It then moves the downloaded libil2cpp.so into the
 * private directory and calls initNativeDirectory. That method picks a reflection routine by API
 * level. Each routine reads loader internals and puts the new directory, or elements built from
 * it, ahead of the existing native search entries, so only library loads made afterwards can find
 * the new copy first.
 */
package com.dravalix.xiyou;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import dalvik.system.DexFile;
import dalvik.system.PathClassLoader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SoLoaderPlugin {
	private static String TAG = "unity";

	public static void loadNewIl2CPPLib(Context context) {
		// Private app directory, created by getDir if absent; in_dat is where the active copy of
		// the library lives.
		String destPath = context.getDir("lib", Context.MODE_PRIVATE).getAbsolutePath();
		String in_dat = destPath + "/libil2cpp.so";

		String out_dat;
		String dat_dat;
		try {
            // Downloads sit under the external files dir, with the library in a per-ABI subfolder
            // from MainActivity.getCPUABI(). If getExternalFilesDir returns null, getAbsolutePath
            // throws, and the catch builds the same layout under the fixed primary-storage path.
            out_dat = context.getExternalFilesDir("").getAbsolutePath()+"/StreamingAssets/Libs/"+ MainActivity.getCPUABI()+"/libil2cpp.so";
            dat_dat = context.getExternalFilesDir("").getAbsolutePath()+"/StreamingAssets/Libs/global-metadata.dat";
        }catch(Exception e){
            out_dat = "/storage/emulated/0/"+"Android/data/"+context.getPackageName()+"/files/StreamingAssets/Libs/"
                    + MainActivity.getCPUABI()+"/libil2cpp.so";
            dat_dat = "/storage/emulated/0/"+"Android/data/"+context.getPackageName()+"/files/StreamingAssets/Libs/global-metadata.dat";
        }


		File fInIL2CPP = new File(out_dat);
		File fAppIL2CPP = new File(in_dat);

		File fDATIL2CPP = new File(dat_dat);
		// Without downloaded metadata, any private library copy is deleted and no path is
		// injected, so the app keeps its packaged library.
		if(!fDATIL2CPP.exists())
        {
            if(fAppIL2CPP.exists())
            {
                fAppIL2CPP.delete();
                Log.d(TAG, "metaData文件不匹配，删除il2cpp" );
            }
            return;
        }
        // Marker names come from swapping the file name, e.g. ".../Libs/global-metadata.dat"
        // becomes ".../Libs/global-metadata.c".
        String cdat = dat_dat.replace("global-metadata.dat", "global-metadata.c");
        String cso = out_dat.replace("libil2cpp.so", "libil2cpp.c");
        File fcdat = new File(cdat);
        // The metadata marker short-circuits: the private directory is injected as it is, and no
        // newer download is copied over.
        if(fcdat.exists())
        {
            initNativeDirectory(context.getApplicationContext(), destPath);
            return;
        }
        else
        {
            File fcso = new File(cso);
            // The library marker means the update is incomplete, so the private library and the
            // downloaded metadata are both removed and nothing is injected; the next start then
            // takes the no-metadata branch above.
            if(fcso.exists())
            {
                if(fAppIL2CPP.exists())
                {
                    fAppIL2CPP.delete();
                }

                if(fDATIL2CPP.exists())
                {
                    fDATIL2CPP.delete();
                }

                Log.d(TAG, "文件没有更新完成，删除重新下" );
                return;
            }
        }

        // A copyTo result of 0 is treated as success, and only then is the download deleted; a
        // failed copy leaves it in place for the next start, and injection below still runs for
        // whatever private copy exists.
        if(fInIL2CPP.exists()) {
            if (FileUtils.copyTo(fAppIL2CPP, fInIL2CPP) != 0) {
                Log.d(TAG, "转移文件失败");
            } else {
                fInIL2CPP.delete();
                Log.d(TAG, "转移成功，删除libs目录下的原文件");
            }
        }
        initNativeDirectory(context.getApplicationContext(), destPath);
	}

    /**
     * Below API 23 the directory is prepended to a File array, at exactly 23 the three-argument
     * makePathElements is used, and above 23 the API 24 routine runs; without BaseDexClassLoader
     * the String array on PathClassLoader is patched. Exceptions from every branch are printed and
     * swallowed, so on failure the loader keeps its original search order.
     */
    public static void initNativeDirectory(Context context,String path) {
        boolean hasDexLoader = hasDexClassLoader();
        if (hasDexLoader) {
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    createNewNativeDirAboveEqualApiLevel14(context,path);
                } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
    				createNewNativeDirAboveEqual23(new File(path), context);
    			} else {
    				createNewNativeDirAboveEqualApiLevel24(new File(path), context);
    			}
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                createNewNativeDirBelowApiLevel14(context,path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Patches pathList.nativeLibraryDirectories so [a, b] becomes [path, a, b]; it throws if the
     * field is missing or is not a File array.
     */
    private static void createNewNativeDirAboveEqualApiLevel14(Context context,String path) throws Exception {
        ClassLoader classLoader = context.getClassLoader();
        Object pathList = getPathList((PathClassLoader) classLoader);
        Field nativeDirsField = pathList.getClass().getDeclaredField("nativeLibraryDirectories");
        nativeDirsField.setAccessible(true);
        File[] oldDirs = (File[]) nativeDirsField.get(pathList);
        Object newDirs = Array.newInstance(File.class, 1 + oldDirs.length);
        // put the new directory in front of the existing ones
        Array.set(newDirs, 0, new File(path));
        for (int i = 1; i < 1 + oldDirs.length; ++i) {
            Array.set(newDirs, i, oldDirs[i - 1]);
        }
        nativeDirsField.set(pathList, newDirs);

    }

    /**
     * Same prepend on the mLibPaths String array held directly by PathClassLoader, used when
     * BaseDexClassLoader is absent.
     */
    private static void createNewNativeDirBelowApiLevel14(Context context,String path)
            throws NoSuchFieldException, IllegalAccessException {

        PathClassLoader pathClassLoader = (PathClassLoader) context.getClassLoader();
        Field mLibPathsField = pathClassLoader.getClass().getDeclaredField("mLibPaths");

        mLibPathsField.setAccessible(true);
        String[] oldPaths = (String[]) mLibPathsField.get(pathClassLoader);
        Object newPaths = Array.newInstance(String.class, 1 + oldPaths.length);

        Array.set(newPaths, 0, path);
        for (int i = 1; i < 1 + oldPaths.length; ++i) {
            Array.set(newPaths, i, oldPaths[i - 1]);
        }
        mLibPathsField.set(pathClassLoader, newPaths);
    }

    private static void createNewNativeDirAboveEqualApiLevel21(Context context,String path)
            throws IllegalAccessException, NoSuchFieldException, ClassNotFoundException,
            NoSuchMethodException, InvocationTargetException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return;
        ClassLoader classLoader = context.getClassLoader();
        Object pathList = getPathList((PathClassLoader) classLoader);
        Field systemDirsField = pathList.getClass().getDeclaredField("systemNativeLibraryDirectories");
        systemDirsField.setAccessible(true);       //设置属性是可以访问的
        List systemDirs = (List) systemDirsField.get(pathList);
        systemDirs.add(new File(path));
        systemDirsField.set(pathList, systemDirs);    //为属性赋值
        Field nativeDirsField = pathList.getClass().getDeclaredField("nativeLibraryDirectories");
        nativeDirsField.setAccessible(true);
        List nativeDirs = (ArrayList) nativeDirsField.get(pathList);
        nativeDirs.add(new File(path));
        nativeDirsField.set(pathList, nativeDirs);
        Class elementClass = Class.forName("dalvik.system.DexPathList$Element");
        Constructor<?> elementConstructor = elementClass.getConstructor(new Class[]{File.class, Boolean.TYPE, File.class, DexFile.class});
        Field elementsField = pathList.getClass().getDeclaredField("nativeLibraryPathElements");
        elementsField.setAccessible(true);
        Object[] oldElements = (Object[]) elementsField.get(pathList);
        Object newElements = Array.newInstance(elementClass, 1 + oldElements.length);
        if (elementConstructor != null) {
            try {
                Array.set(newElements, 0, elementConstructor.newInstance(new Object[]{new File(path), Boolean.valueOf(true), null, null}));
                elementsField = pathList.getClass().getDeclaredField("nativeLibraryPathElements");
                elementsField.setAccessible(true);
                elementsField.set(pathList, newElements);
            } catch (IllegalArgumentException e) {
                Method makePathElements = pathList.getClass().getDeclaredMethod("makePathElements", new Class[]{List.class});
                makePathElements.setAccessible(true);
                newElements = makePathElements.invoke(null, new Object[]{nativeDirs});
                Field pathElementsField = pathList.getClass().getDeclaredField("nativeLibraryPathElements");
                pathElementsField.setAccessible(true);
                pathElementsField.set(pathList, newElements);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * For API 23, builds native path elements for [soDirFile, systemNativeLibraryDirectories...]
     * with makePathElements(List, File, List) and places them before the existing
     * nativeLibraryPathElements. It returns early if pathList is null; reflection failures inside
     * the try are printed, not thrown.
     */
    private static void createNewNativeDirAboveEqual23(File soDirFile, Context context) throws
    IllegalAccessException, NoSuchFieldException, ClassNotFoundException {
		PathClassLoader classLoader = (PathClassLoader) context.getClassLoader();

        Object pathList = getPathList(classLoader);
        if (null == pathList) {
            return;
        }
        try {
        	Method makePathElements = pathList.getClass().getDeclaredMethod("makePathElements", List.class,
    				   File.class, List.class);
        	
        	makePathElements.setAccessible(true);
        	
        	ArrayList<IOException> suppressedExceptions = new ArrayList<IOException>();
        	List<File> files = new ArrayList<File>();
        	//File我们自己添加的加载路径
        	files.add(soDirFile);
        	
        	//合并后的加载路径，交给makePathElements
        	List<File> allList = new ArrayList<File>(files);
        	Field systemfield = pathList.getClass().getDeclaredField("systemNativeLibraryDirectories");
        	systemfield.setAccessible(true);
        	List<File> allNativePaths = (List<File>) systemfield.get(pathList);
        	Log.i(TAG,"systemNativeLibraryDirectories "+allNativePaths);

        	//添加原有的系统so加载路径
        	allList.addAll(allNativePaths);
        	
        	//makePathElements的参数随系统版本不同
        	Object[] pathElements = (Object[]) makePathElements.invoke(classLoader, allList,allList.get(0),suppressedExceptions);
        	Log.i(TAG,"makePathElements "+pathElements);

        	Field elementsField = pathList.getClass().getDeclaredField("nativeLibraryPathElements");
        	elementsField.setAccessible(true);
        	Object[] arrayOfNativeElement = (Object[]) elementsField.get(pathList);
        	
        	Log.i(TAG,"nativeLibraryPathElements "+arrayOfNativeElement);
        	
        	// The resulting order puts the new elements first and then the old ones, e.g. [new,
        	// sys1, sys2] followed by [old1, old2].
        	Object[] newElement = (Object[]) combineArray(arrayOfNativeElement, pathElements);
        
        	elementsField.set(pathList, newElement);
        	
        } catch (NoSuchFieldException e) {
        	e.printStackTrace();
        } catch (IllegalAccessException e) {
        	e.printStackTrace();
        } catch (NoSuchMethodException e) {
        	e.printStackTrace();
        } catch (InvocationTargetException e) {
        	e.printStackTrace();
        }
        
    }
    
    /**
     * For API 24 and up this does the same merge as the API 23 routine. The makePathElements
     * signature differs: one List parameter above API 25, and (List, List, ClassLoader) on API 24
     * and 25, so isGreater25 chooses both the lookup and the call.
     */
    private static void createNewNativeDirAboveEqualApiLevel24(File soDirFile, Context context) throws
    IllegalAccessException, NoSuchFieldException, ClassNotFoundException {
    	PathClassLoader classLoader = (PathClassLoader) context.getClassLoader();
    	
    	Object pathList = getPathList(classLoader);
    	if (null == pathList) {
    		return;
    	}
    	try {
    		// N_MR1 is API 25, so isGreater25 is true from API 26 onward.
    		boolean isGreater25 = Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1;
            Method makePathElements = null;
            if (isGreater25) {
                makePathElements = pathList.getClass().getDeclaredMethod("makePathElements", List.class);
            } else {
                makePathElements = pathList.getClass().getDeclaredMethod("makePathElements", List.class, List.class, ClassLoader.class);
            }

    		makePathElements.setAccessible(true);

    		ArrayList<IOException> suppressedExceptions = new ArrayList<IOException>();
    		List<File> files = new ArrayList<File>();
    		//File我们自己添加的加载路径
    		files.add(soDirFile);

    		//合并后的加载路径，交给makePathElements
    		List<File> allList = new ArrayList<File>(files);
    		Field systemfield = pathList.getClass().getDeclaredField("systemNativeLibraryDirectories");
    		systemfield.setAccessible(true);
    		List<File> allNativePaths = (List<File>) systemfield.get(pathList);
    		Log.i(TAG,"systemNativeLibraryDirectories "+allNativePaths);

    		//添加原有的系统so加载路径
    		allList.addAll(allNativePaths);

    		//makePathElements的参数随系统版本不同
            Object[] pathElements = null;
            if(isGreater25)
            {
                pathElements = (Object[]) makePathElements.invoke(classLoader, allList);
            }
            else {
                pathElements = (Object[]) makePathElements.invoke(classLoader, allList, suppressedExceptions, classLoader);
            }
            Log.i(TAG,"makePathElements "+pathElements);

    		Field elementsField = pathList.getClass().getDeclaredField("nativeLibraryPathElements");
    		elementsField.setAccessible(true);
    		Object[] arrayOfNativeElement = (Object[]) elementsField.get(pathList);
    		
    		Log.i(TAG,"nativeLibraryPathElements "+arrayOfNativeElement);
    		
    		Object[] newElement = (Object[]) combineArray(arrayOfNativeElement, pathElements);
    		
    		elementsField.set(pathList, newElement);
    		
    	} catch (NoSuchFieldException e) {
    		e.printStackTrace();
    	} catch (IllegalAccessException e) {
    		e.printStackTrace();
    	} catch (NoSuchMethodException e) {
    		e.printStackTrace();
    	} catch (InvocationTargetException e) {
    		e.printStackTrace();
    	}
    	
    } 

    // plugin elements come first, followed by the host elements
    private static  Object combineArray(Object hostDexElementValue,Object pluginDexElementValue){
        // The component type comes from the host array so the result can be stored back into the
        // same field. For example, a plugin length of 2 and a host length of 3 give 5 slots:
        // indices 0–1 from the plugin and 2–4 from host[k - 2].
        Class<?> componentType = hostDexElementValue.getClass().getComponentType();
        Log.i(TAG,"localClass "+componentType);

        int pluginLength = Array.getLength(pluginDexElementValue);
        int totalLength = pluginLength + Array.getLength(hostDexElementValue);

        Object combined = Array.newInstance(componentType, totalLength);
        for (int k = 0; k < totalLength; ++k) {
            if (k<pluginLength) {
                Array.set(combined, k, Array.get(pluginDexElementValue, k));
            }else{
                Array.set(combined, k,Array.get(hostDexElementValue, k-pluginLength));
            }
        }
        return combined;
    }

    private static Object getPathList(Object classLoader) throws ClassNotFoundException,
            NoSuchFieldException, IllegalAccessException {
        // pathList is a private field declared on BaseDexClassLoader, so it is looked up on that
        // class rather than on the loader's runtime subclass.
        return getField(classLoader, Class.forName("dalvik.system.BaseDexClassLoader"), "pathList");
    }

    private static Object getField(Object obj, Class<?> cls, String fieldName)
            throws NoSuchFieldException, IllegalAccessException {
        // getDeclaredField sees only fields declared directly on cls, which is why callers pass
        // the declaring class; setAccessible lifts the private access check.
        Field field = cls.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(obj);

    }

    /**
     * The presence of BaseDexClassLoader decides between the pathList routines and the older
     * mLibPaths routine.
     */
    private static boolean hasDexClassLoader() {
        try {
            Class.forName("dalvik.system.BaseDexClassLoader");
            return true;
        } catch (ClassNotFoundException e) {
        }
        return false;
    }
	

}

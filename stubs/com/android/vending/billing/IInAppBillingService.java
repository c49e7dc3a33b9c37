/*
 * Stand-in for the store's in-app billing service interface (com.android.vending.billing.IInAppBillingService,
 * an AIDL interface no registry serves; Google Play and Cafe Bazaar both serve it): the five calls the IabHelpers
 * make, as a binder interface with its Stub and Proxy. The store itself is not rebuilt: on a device without the store
 * nothing answers the bind, and the helpers report billing unavailable.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
        static final int IS_BILLING_SUPPORTED = IBinder.FIRST_CALL_TRANSACTION;
        static final int GET_SKU_DETAILS = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int GET_BUY_INTENT = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int GET_PURCHASES = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int CONSUME_PURCHASE = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInAppBillingService) {
                return (IInAppBillingService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code < IS_BILLING_SUPPORTED || code > CONSUME_PURCHASE) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            int apiVersion = data.readInt();
            String packageName = data.readString();
            reply.writeNoException();
            switch (code) {
                case IS_BILLING_SUPPORTED:
                    reply.writeInt(isBillingSupported(apiVersion, packageName, data.readString()));
                    break;
                case GET_SKU_DETAILS:
                    reply.writeBundle(getSkuDetails(apiVersion, packageName, data.readString(), data.readBundle(getClass().getClassLoader())));
                    break;
                case GET_BUY_INTENT:
                    reply.writeBundle(getBuyIntent(apiVersion, packageName, data.readString(), data.readString(), data.readString()));
                    break;
                case GET_PURCHASES:
                    reply.writeBundle(getPurchases(apiVersion, packageName, data.readString(), data.readString()));
                    break;
                default:
                    reply.writeInt(consumePurchase(apiVersion, packageName, data.readString()));
            }
            return true;
        }

        private static class Proxy implements IInAppBillingService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private Parcel call(int code, int apiVersion, String packageName, Object... args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(apiVersion);
                    data.writeString(packageName);
                    for (Object arg : args) {
                        // Bundles are written here with Parcel.writeBundle, and onTransact and
                        // readBundle read them back the same way. AIDL-generated code for this
                        // interface instead writes an int flag (1 present, 0 null) and then the
                        // Bundle's writeToParcel. Bundle arguments and replies are therefore not
                        // laid out as an AIDL-generated peer expects.
                        if (arg instanceof Bundle) {
                            data.writeBundle((Bundle) arg);
                        } else {
                            data.writeString((String) arg);
                        }
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } finally {
                    data.recycle();
                }
            }

            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException {
                Parcel reply = call(IS_BILLING_SUPPORTED, apiVersion, packageName, type);
                int result = reply.readInt();
                reply.recycle();
                return result;
            }

            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException {
                return readBundle(call(GET_SKU_DETAILS, apiVersion, packageName, type, skusBundle));
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException {
                return readBundle(call(GET_BUY_INTENT, apiVersion, packageName, sku, type, developerPayload));
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException {
                return readBundle(call(GET_PURCHASES, apiVersion, packageName, type, continuationToken));
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException {
                Parcel reply = call(CONSUME_PURCHASE, apiVersion, packageName, purchaseToken);
                int result = reply.readInt();
                reply.recycle();
                return result;
            }

            private Bundle readBundle(Parcel reply) {
                Bundle bundle = reply.readBundle(getClass().getClassLoader());
                reply.recycle();
                return bundle;
            }
        }
    }
}

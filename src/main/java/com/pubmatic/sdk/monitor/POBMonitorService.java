package com.pubmatic.sdk.monitor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface exposing a single call that returns the monitor state as a string.
 */
public interface POBMonitorService extends IInterface {

    /* Local-side IPC implementation stub class. */
    public static abstract class POBMonitorServiceStub extends Binder
            implements POBMonitorService {
        /**
         * Cast an IBinder object into an com.pubmatic.sdk.monitor.IPOBMonitorService interface,
         * generating a proxy if needed.
         */
        public static POBMonitorService asInterface (IBinder binder) {
            if (binder == null) {
                return null;
            }
            // An in-process binder returns its own implementation, so the call goes directly
            // without parcel marshalling.
            IInterface iIn = binder.queryLocalInterface("com.pubmatic.sdk.monitor.IPOBMonitorService");
            if ((iIn != null) && (iIn instanceof POBMonitorService)) {
                return ((POBMonitorService) iIn);
            }
            // Any other binder is wrapped in a proxy that marshals each call.
            return new POBMonitorService.POBMonitorServiceStub.POBMonitorServiceProxy(binder);
        }

        /* Returns the default implementation, if one was set. */
        public static POBMonitorService getDefaultImpl() {
            return POBMonitorService.POBMonitorServiceStub.POBMonitorServiceProxy.defaultImpl;
        }

        /* Proxy implementation of POBMonitorService interface. */
        private static class POBMonitorServiceProxy implements POBMonitorService {

            /* Default implementation. */
            public static POBMonitorService defaultImpl;


            /* Remote-side IPC endpoint. */
            private IBinder remote;


            /* Constructor: POBMonitorServiceProxy. */
            POBMonitorServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            /* Get a return value object from the remote implementation. */
            @Override
            public String getState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String response;

                try {
                    // The token must match the descriptor the remote side checks before running
                    // transaction 1.
                    _data.writeInterfaceToken("com.pubmatic.sdk.monitor.IPOBMonitorService");

                    boolean shouldUseDefaultImpl = false;
                    // transact returns false when the remote side did not handle the code; a
                    // registered default implementation is then used instead.
                    boolean handled = remote.transact(IBinder.FIRST_CALL_TRANSACTION, _data, _reply, 0);

                    if (!handled &&
                            POBMonitorService.POBMonitorServiceStub.getDefaultImpl() != null) {
                        shouldUseDefaultImpl = true;
                    }

                    if (shouldUseDefaultImpl) {
                        return (POBMonitorService.POBMonitorServiceStub.getDefaultImpl().getState());
                    }

                    // Rethrows any exception the remote side wrote, before the result string is
                    // read.
                    _reply.readException();
                    response = _reply.readString();
                } finally {
                    // Both parcels are recycled on every path, including the early
                    // default-implementation return.
                    _reply.recycle();
                    _data.recycle();
                }
                return response;
            }

            /* Returns the remote binder. */
            @Override
            public IBinder asBinder() {
                return remote;
            }

        }
    }

    /* Get a return value object from the remote implementation. */
    String getState() throws RemoteException;

}

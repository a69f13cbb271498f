/*
 * Client side of a binder interface: newRequestParcel starts a request with the interface token,
 * and call or send then transacts it on the remote binder and rethrows any exception the reply
 * carries. call hands the reply to its caller, who must recycle it, while send recycles both
 * parcels itself.
 */
package app.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import strings.StringDecoder;

/**
 * Base class for IPC proxies that talk to a remote binder.
 */
public class RemoteProxy implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    public RemoteProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = StringDecoder.decode(26912);
    }

    public final Parcel newRequestParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(this.descriptor);
        return parcel;
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    public final Parcel call(int code, Parcel data) {
        Parcel reply = Parcel.obtain();
        try {
            this.remote.transact(code, data, reply, 0);
            // Throws if the remote side wrote an exception into the reply, so a returned reply has
            // already been read past that header.
            reply.readException();
            return reply;
        } catch (RuntimeException e) {
            // The reply is recycled only on failure; on success, ownership passes to the caller.
            reply.recycle();
            throw e;
        } catch (RemoteException e) {
            throw rethrowUnchecked(e);
        } finally {
            data.recycle();
        }
    }

    public final void send(int code, Parcel data) {
        Parcel reply = Parcel.obtain();
        int flags = 0;
        try {
            this.remote.transact(code, data, reply, flags);
            reply.readException();
        } catch (RemoteException e) {
            throw rethrowUnchecked(e);
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the checked exception is thrown unchanged; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}

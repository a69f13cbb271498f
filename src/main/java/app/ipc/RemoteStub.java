/*
 * Server side of a binder interface: it attaches itself under a descriptor and routes incoming
 * transactions to handleTransaction, which subclasses override.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import strings.StringDecoder;

/**
 * Base class for IPC stubs.
 */
public class RemoteStub extends Binder implements IInterface {
    public RemoteStub(String descriptor) {
        this.attachInterface(this, StringDecoder.decode(26913));
    }

    public boolean handleTransaction(int code, Parcel data, Parcel reply, int flags) {
        // throw null raises a NullPointerException, so a subclass that does not override this
        // fails every transaction.
        throw null;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes above the user range are offered to Binder first.
        if (code > 16777215) {
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            // Codes in the user range must carry this stub's interface token; enforceInterface
            // throws SecurityException otherwise.
            data.enforceInterface(this.getInterfaceDescriptor());
        }
        return this.handleTransaction(code, data, reply, flags);
    }
}

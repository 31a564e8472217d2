/*
 * Binder interface whose stub turns an IBinder into an IdInterface. A same-process object
 * registered under the descriptor is returned directly; anything else is wrapped in a proxy that
 * only holds the binder.
 */
package msa.identifier;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IdInterface extends IInterface {

    abstract class IdInterfaceStub extends Binder implements IdInterface {

        public static IdInterface asInterface(IBinder binder) {
            // A null binder gives null rather than a proxy.
            if (binder == null) {
                return null;
            }
            // queryLocalInterface returns non-null only when the binder lives in this process and
            // was attached with this descriptor.
            IInterface localInterface = binder.queryLocalInterface("com.bun.lib.MsaIdInterface");
            if (localInterface != null && localInterface instanceof IdInterface) {
                return (IdInterface) localInterface;
            }
            return new IdInterfaceProxy(binder);
        }

        public static class IdInterfaceProxy implements IdInterface {

            /**
             * Returned unchanged by asBinder.
             */
            public IBinder remote;

            public IdInterfaceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }
        }
    }
}

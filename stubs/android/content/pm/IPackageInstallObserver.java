package android.content.pm;

import android.os.RemoteException;

/**
 * Stand-in for the device framework's install observer, which android-all lacks: DeviceManager
 * calls it back when an install ends.
 */
public interface IPackageInstallObserver {
    void packageInstalled(String packageName, int returnCode) throws RemoteException;

    /**
     * Unlike the framework's AIDL Stub, this one is not a Binder.
     */
    abstract class Stub implements IPackageInstallObserver {
    }
}

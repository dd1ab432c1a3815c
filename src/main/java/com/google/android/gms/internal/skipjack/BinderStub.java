/*
 * Abstract Binder that also implements IInterface. Its onTransact throws NoSuchMethodError for
 * every transaction code, so any incoming transaction fails instead of being dispatched.
 */
package com.google.android.gms.internal.skipjack;

import android.os.Binder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BinderStub extends Binder implements IInterface {
  private static DescriptorCache cache;

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    throw new NoSuchMethodError();
  }
}

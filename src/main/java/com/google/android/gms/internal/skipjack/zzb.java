/*
 * Wraps a remote IBinder together with its interface descriptor. A caller takes a request parcel
 * from a_(), which already carries the interface token, and writes the arguments into it. The
 * caller then sends it through zza to get a reply, or through zzb when no reply data is needed;
 * both recycle the request parcel.
 */
package com.google.android.gms.internal.skipjack;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class zzb implements IInterface {
   private final IBinder zza;
   private final String zzb;

   public zzb(IBinder binder, String descriptor) {
      this.zza = binder;
      this.zzb = descriptor;
   }

   public final Parcel a_() {
      Parcel request = Parcel.obtain();
      request.writeInterfaceToken(this.zzb);
      return request;
   }

   @Override
   public IBinder asBinder() {
      return this.zza;
   }

   /**
    * Returns the reply parcel, which the caller must read and then recycle. readException rethrows
    * any exception the remote side wrote; on a RuntimeException the reply is recycled here before
    * the exception is rethrown.
    */
   public final Parcel zza(int code, Parcel data) throws RemoteException {
      Parcel reply = Parcel.obtain();

      Parcel result;
      try {
         this.zza.transact(code, data, reply, 0);
         reply.readException();
         result = reply;
      } catch (RuntimeException e) {
         reply.recycle();
         throw e;
      } finally {
         data.recycle();
      }

      return result;
   }

   /**
    * Same transaction as zza, but the reply is discarded, and both parcels are recycled even when
    * an exception propagates.
    */
   public final void zzb(int code, Parcel data) throws RemoteException {
      Parcel reply = Parcel.obtain();

      try {
         this.zza.transact(code, data, reply, 0);
         reply.readException();
      } finally {
         data.recycle();
         reply.recycle();
      }

   }
}

/*
 * Builds MRAIDController objects through a replaceable static singleton: the static create
 * forwards to whatever instance is currently held, so a subclass installed with setInstance
 * decides what every later create call returns.
 */
package com.elmefen.mraid;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.elmefen.CommonXMLHandler;

public class MRAIDControllerFactory {
    public static MRAIDControllerFactory instance = new MRAIDControllerFactory();

    public static MRAIDController create(@NonNull final Context context,
                                         @NonNull final CommonXMLHandler.AdRoot adRoot,
                                         @NonNull final MRAIDPlacementType placementType) {

        return instance.internalCreate(context, adRoot, placementType);
    }

    @VisibleForTesting
    public static void setInstance(final MRAIDControllerFactory mraidControllerFactory) {
        // The swap is global and stays until the next call; setting null makes create throw
        // NullPointerException.
        instance = mraidControllerFactory;
    }

    public MRAIDController internalCreate(@NonNull final Context context,
                                          @NonNull final CommonXMLHandler.AdRoot adRoot,
                                          @NonNull final MRAIDPlacementType placementType) {
        return new MRAIDController(context, adRoot, placementType);
    }
}

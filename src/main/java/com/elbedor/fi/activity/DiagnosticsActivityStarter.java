/*
 * Carries two lists, pets and charging bases, into DiagnosticsActivity as serialized intent extras
 * and reads them back out. getIntent builds the explicit intent that start and startWithFlags
 * launch. In the activity, the isFilled checks go before the matching getValue reads, and save
 * writes the current lists into the state bundle under the same keys.
 */
package com.elbedor.fi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elbedor.fi.model.ChargingBaseModel;
import com.elbedor.fi.model.PetModel;

import java.util.ArrayList;

public final class DiagnosticsActivityStarter {

    private static final String PETS_KEY = "com.elbedor.fi.activity.petsStarterKey";

    private static final String BASES_KEY = "com.elbedor.fi.activity.basesStarterKey";

    public static void fill(final DiagnosticsActivity activity, final Bundle state) {
    }

    public static void save(final DiagnosticsActivity activity, final Bundle state) {
        // The lists are stored as Serializable, so their elements must be serializable too for the
        // bundle to be written out.
        state.putSerializable(PETS_KEY, activity.getPets());
        state.putSerializable(BASES_KEY, activity.getBases());
    }

    /**
     * The null check covers an activity with no intent. A list stored as null still counts as
     * present.
     */
    public static boolean isFilledValueOfPetsFrom(final DiagnosticsActivity activity) {
        final Intent intent = activity.getIntent();
        return intent != null && intent.hasExtra(PETS_KEY);
    }

    /**
     * The cast is unchecked: the runtime checks only that the object is an ArrayList, not that its
     * elements are PetModel, so a wrong element type fails later where an element is used.
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<PetModel> getValueOfPetsFrom(final DiagnosticsActivity activity) {
        return (ArrayList<PetModel>) activity.getIntent().getSerializableExtra(PETS_KEY);
    }

    public static boolean isFilledValueOfBasesFrom(final DiagnosticsActivity activity) {
        final Intent intent = activity.getIntent();
        return intent != null && intent.hasExtra(BASES_KEY);
    }

    @SuppressWarnings("unchecked")
    public static ArrayList<ChargingBaseModel> getValueOfBasesFrom(final DiagnosticsActivity activity) {
        return (ArrayList<ChargingBaseModel>) activity.getIntent().getSerializableExtra(BASES_KEY);
    }

    /**
     * The ArrayList parameters pick putExtra's Serializable overload. A null list is stored as a
     * null extra, which hasExtra still reports.
     */
    public static Intent getIntent(final Context context, final ArrayList<PetModel> pets, final ArrayList<ChargingBaseModel> bases) {
        final Intent starter = new Intent(context, DiagnosticsActivity.class);
        starter.putExtra(PETS_KEY, pets);
        starter.putExtra(BASES_KEY, bases);
        return starter;
    }

    public static void start(final Context context, final ArrayList<PetModel> pets, final ArrayList<ChargingBaseModel> bases) {
        final Intent intent = getIntent(context, pets, bases);
        context.startActivity(intent);
    }

    public static void startWithFlags(final Context context, final ArrayList<PetModel> pets, final ArrayList<ChargingBaseModel> bases, final int flags) {
        final Intent intent = getIntent(context, pets, bases);
        intent.addFlags(flags);
        context.startActivity(intent);
    }

}

/*
 * Each getter first asks the active unit for a param stored under the resource's entry name. It
 * falls back to the packaged resource when the app type is not Single, when no unit is active, or
 * when the unit has no such param.
 */
package com.bravolor.mainmodel.helper;

import android.content.Context;

import com.bravolor.mainmodel.helper.dictionarymanager.DictionaryConfiguration;
import com.bravolor.mainmodel.helper.dictionarymanager.shareable.AppUnit;

/**
 * Reads the configuration resources. In the Single app type the active dictionary unit's params, keyed by the
 * resource's name, come first.
 */
public class ResourceLookup {

    private AppUnit activeUnit(Context context) {
        if (Settings.getAppType(context) != Settings.AppType.Single) return null;
        return DictionaryConfiguration.getActiveAppUnit(context);
    }

    /**
     * The entry name is the bare name without package or type, so R.string.foo gives "foo", and
     * unit params use those bare names as keys.
     */
    private String name(Context context, int id) {
        return context.getResources().getResourceEntryName(id);
    }

    public boolean getBoolean(Context context, int id) {
        AppUnit unit = activeUnit(context);
        Boolean value = unit == null ? null : unit.getBooleanParam(name(context, id));
        // Only a missing (null) param falls back, so a unit's false overrides a true resource.
        return value != null ? value : context.getResources().getBoolean(id);
    }

    public int getInteger(Context context, int id) {
        AppUnit unit = activeUnit(context);
        Integer value = unit == null ? null : unit.getIntegerParam(name(context, id));
        return value != null ? value : context.getResources().getInteger(id);
    }

    public String getString(Context context, int id) {
        AppUnit unit = activeUnit(context);
        String value = unit == null ? null : unit.getStringParam(name(context, id));
        return value != null ? value : context.getResources().getString(id);
    }

    public String[] getStringArray(Context context, int id) {
        AppUnit unit = activeUnit(context);
        String[] value = unit == null ? null : unit.getStringArrayParam(name(context, id));
        return value != null ? value : context.getResources().getStringArray(id);
    }
}

package com.bravolor.mainmodel.helper.admanagment;

import java.util.List;

/**
 * The developer's app list as the server sends it (Gson): its version and the apps.
 */
public class AppData {
    public int version;
    public List<AppObject> appObjects;
}

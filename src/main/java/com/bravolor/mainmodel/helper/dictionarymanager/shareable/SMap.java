/*
 * Collects key-value string pairs through chained add calls and flattens them into an array of
 * "key-value" strings. Only the no-arg constructor creates the list, so add and build need an
 * object made that way.
 */
package com.bravolor.mainmodel.helper.dictionarymanager.shareable;

import java.util.ArrayList;
import java.util.List;

public class SMap {

    public String a;
    public String b;
    public List<SMap> list;

    public SMap(){list = new ArrayList<>();}
    public SMap(String key, String value){
        this.a = key;
        this.b = value;
    }

    public SMap add(String key, String value) {
        this.list.add(new SMap(key, value));
        return this;
    }

    /**
     * Joins each pair with a hyphen in insertion order: add("a","b").add("c","d") yields
     * ["a-b","c-d"], and a null part becomes the text "null".
     */
    public String[] build(){

        List<String> sMap = new ArrayList<>();

        for(SMap obj : list)
            sMap.add(obj.a + "-" + obj.b);

        return sMap.toArray(new String[]{});
    }
}

/*
 * mModelMap stays null until a subclass's initModelMap fills it, so that call must come before the
 * map is read.
 */
package com.jaltalin.common.models;

import java.util.HashMap;

/**
 * Base of the server DTOs. Each subclass fills mModelMap (JSON field name to value) in
 * initModelMap. The map is transient, so Gson never writes it into saved JSON.
 */
public abstract class BaseModelDto {
    protected transient HashMap<String, Object> mModelMap;

    public abstract void initModelMap();
}

/*
 * Describes the parameterized type BaseResponse of a type given at runtime, so Gson can parse a
 * response envelope whose data type is known only as a Type value.
 */
package com.jaltalin.common.helpers.json;

import com.jaltalin.common.models.BaseResponse;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class GenericType implements ParameterizedType
{
    @Override
    public Type[] getActualTypeArguments()
    {
        return new Type[] { wrappedType };
    }

    @Override
    public Type getRawType()
    {
        return BaseResponse.class;
    }

    @Override
    public Type getOwnerType()
    {
        return BaseResponse.class;
    }

    private Type wrappedType;

    public GenericType(Type wrapped)
    {
        this.wrappedType = wrapped;
    }
}

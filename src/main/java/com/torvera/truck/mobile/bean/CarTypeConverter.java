/*
 * Lets greenDAO store a list of CarType in one text column as Gson JSON and turn it back into the
 * list when the entity is read.
 */
package com.torvera.truck.mobile.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

public class CarTypeConverter implements PropertyConverter<List<CarType>, String> {
    @Override
    public List<CarType> convertToEntityProperty(String databaseValue) {
        if (databaseValue == null) {
            return null;
        }

        // The anonymous TypeToken subclass keeps the CarType element type, which erasure would
        // otherwise lose.
        TypeToken<List<CarType>> token = new TypeToken<List<CarType>>()
        {

        };
        return new Gson().fromJson(databaseValue, token.getType());
    }

    @Override
    public String convertToDatabaseValue(List<CarType> entityProperty) {
        // An empty list is saved as "", and Gson parses "" to null, so it reads back as null.
        if (entityProperty == null || entityProperty.size() == 0) {
            return "";
        }
        else {
            return new Gson().toJson(entityProperty);
        }
    }
}

/*
 * Lets greenDAO keep a list of Addr in one text column: Gson writes it as JSON on save and parses
 * it back on load.
 */
package com.torvera.truck.mobile.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * 将地址信息列表转换为JSON字符串存入数据库做类型转换
 */

public class AddrConverter implements PropertyConverter<List<Addr>, String> {
    @Override
    public List<Addr> convertToEntityProperty(String databaseValue) {
        if (databaseValue == null) {
            return null;
        }

        // The anonymous subclass keeps the Addr element type at runtime, so Gson builds Addr
        // objects rather than generic maps.
        TypeToken<List<Addr>> token = new TypeToken<List<Addr>>()
        {

        };
        return new Gson().fromJson(databaseValue, token.getType());
    }

    @Override
    public String convertToDatabaseValue(List<Addr> entityProperty) {
        // Null and empty lists are both stored as "", which Gson reads back as null, so an empty
        // list comes back as null.
        if (entityProperty == null || entityProperty.size() == 0) {
            return "";
        }
        else {
            return new Gson().toJson(entityProperty);
        }
    }
}

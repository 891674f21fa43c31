package com.sportinginnovations.elreno.fan360.common;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Objects;

/**
 * Base of the server's data models: two models are equal when they are of the same class and
 * every instance field holds equal values, the way the list diffs and rebinds compare them.
 */
public abstract class Fan360Model {

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        try {
            for (Class<?> c = getClass(); c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        if (!Objects.equals(field.get(this), field.get(o))) {
                            return false;
                        }
                    }
                }
            }
        } catch (IllegalAccessException e) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = getClass().hashCode();
        try {
            for (Class<?> c = getClass(); c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        hash = 31 * hash + Objects.hashCode(field.get(this));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            // fields of the models are always readable once made accessible
        }
        return hash;
    }
}

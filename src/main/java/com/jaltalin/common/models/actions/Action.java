/*
 * t starts at 0, the int default, until a subclass assigns it.
 */
package com.jaltalin.common.models.actions;

/**
 * Base of the push and deep-link actions: t is the action type the subclasses set and read.
 */
@SuppressWarnings("WeakerAccess")
public class Action {

    protected int t;
}

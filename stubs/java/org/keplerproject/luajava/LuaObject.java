// Stand-in for the LuaJava binding's LuaObject: one Lua value, read through LuaJ.
package org.keplerproject.luajava;

import org.luaj.vm2.LuaValue;

public class LuaObject {
    private final LuaValue value;

    LuaObject(LuaValue value) {
        this.value = value;
    }

    public boolean isNil() {
        return value.isnil();
    }

    public String getString() {
        return value.isnil() ? null : value.tojstring();
    }

    public double getNumber() {
        return value.todouble();
    }

    @Override
    public String toString() {
        return value.tojstring();
    }
}

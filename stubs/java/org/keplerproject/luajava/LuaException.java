// Stand-in for the LuaJava binding's LuaException: an error raised by the Lua state.
package org.keplerproject.luajava;

public class LuaException extends Exception {
    public LuaException(String message) {
        super(message);
    }
}

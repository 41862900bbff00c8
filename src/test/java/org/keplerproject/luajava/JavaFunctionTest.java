/*
 * Registers an anonymous JavaFunction as the Lua global joinName and runs a chunk that calls it.
 * The test expects getParam(1) and getParam(2) to be the call's two arguments, and execute returns
 * 1 for the one string it pushed.
 */
package org.keplerproject.luajava;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JavaFunctionTest {

    @Test
    public void registeredFunctionIsCalledFromLuaWithItsParameters() throws Exception {
        LuaState lua = new LuaState();
        new JavaFunction(lua) {
            @Override
            public int execute() {
                L.pushString(getParam(1).getString() + "-" + (int) getParam(2).getNumber());
                return 1;
            }
        }.register("joinName");

        lua.doString("result = joinName('level', 7)");

        assertEquals("level-7", lua.getGlobal("result").getString());
    }
}

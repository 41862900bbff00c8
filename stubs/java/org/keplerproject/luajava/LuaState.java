// Stand-in for the LuaJava binding's LuaState (the native Lua library is not shipped): a Lua state
// handed on to LuaJ. Values a JavaFunction pushes become its results; its arguments are read with
// getLuaObject(1..n) while it runs.
package org.keplerproject.luajava;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.util.ArrayList;
import java.util.List;

/**
 * Backs the binding with LuaJ: pushed values wait in a Java list, and a pushed JavaFunction,
 * called from Lua, reads its arguments through getLuaObject and returns its last count pushes.
 */
public class LuaState {
    private final Globals globals = JsePlatform.standardGlobals();
    private final List<LuaValue> stack = new ArrayList<>();
    private Varargs args = LuaValue.NONE;

    public LuaObject getLuaObject(int index) {
        return new LuaObject(args.arg(index));
    }

    public void pushJavaFunction(final JavaFunction function) {
        stack.add(new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs callArgs) {
                Varargs outerArgs = args;
                int base = stack.size();
                args = callArgs;
                try {
                    int count = function.execute();
                    LuaValue[] results = new LuaValue[count];
                    for (int i = 0; i < count; i++) {
                        results[i] = stack.get(stack.size() - count + i);
                    }
                    return LuaValue.varargsOf(results);
                } catch (LuaError e) {
                    throw e;
                } catch (Throwable e) {
                    throw new LuaError(e);
                } finally {
                    // Drops what the function pushed and restores the outer arguments, so nested
                    // calls still work.
                    stack.subList(base, stack.size()).clear();
                    args = outerArgs;
                }
            }
        });
    }

    public void pushString(String value) {
        stack.add(LuaValue.valueOf(value));
    }

    public void pushNumber(double value) {
        stack.add(LuaValue.valueOf(value));
    }

    public void setGlobal(String name) throws LuaException {
        if (stack.isEmpty()) {
            throw new LuaException("nothing pushed to set as global " + name);
        }
        globals.set(name, stack.remove(stack.size() - 1));
    }

    public LuaObject getGlobal(String name) {
        return new LuaObject(globals.get(name));
    }

    /** Runs a chunk of Lua source. */
    public void doString(String chunk) throws LuaException {
        try {
            globals.load(chunk).call();
        } catch (LuaError e) {
            throw new LuaException(e.getMessage());
        }
    }
}

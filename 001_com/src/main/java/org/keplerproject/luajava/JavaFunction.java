/*
 * Base for Java code called from Lua: subclasses implement execute and read arguments through
 * getParam.
 */
package org.keplerproject.luajava;

public abstract class JavaFunction 
{
    protected LuaState L;

    public JavaFunction(LuaState L)
    {
        this.L = L;
    }
    
    public LuaObject getParam(int index)
    {
        return L.getLuaObject(index);
    }
    
    public void register(String name) throws LuaException
    {
        // Pushes first so setGlobal can pop it under the name.
        L.pushJavaFunction(this);
        L.setGlobal(name);
    }
    
    public abstract int execute() throws Throwable;
}

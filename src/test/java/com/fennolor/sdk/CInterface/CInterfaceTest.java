/*
 * Checks what CInterface.customAction returns right after Start.launch(): an empty string for a
 * bugly setUserData action, the package name for getPackageName, and null for malformed
 * parameters.
 */
package com.fennolor.sdk.CInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.seldenia.example.Start;
import com.seldenia.example.StartRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(StartRunner.class)
public class CInterfaceTest {

    @Test
    public void functionHooksAnswerBeforeTheChannel() throws Exception {
        Start.launch();
        assertEquals("", CInterface.customAction("bugly", "{\"action\":\"setUserData\",\"userkey\":\"level\",\"uservalue\":\"12\"}"));
        assertEquals("com.seldenia.burger", CInterface.customAction("getPackageName", ""));
        // The same action name with parameters that are not valid JSON returns null instead of the
        // package name.
        assertNull(CInterface.customAction("getPackageName", "{not json"));
    }
}

package com.seldenia.example;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Test rule: what the program prints to standard output (messages to Unity among it). */
public class Output extends ExternalResource {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream old;

    @Override
    protected void before() {
        old = System.out;
        System.setOut(new PrintStream(out, true));
    }

    @Override
    protected void after() {
        System.setOut(old);
    }

    public String text() {
        return out.toString();
    }

    /** The JSON of the last message sent to Unity as object.method, or null. */
    public JSONObject last(String objectMethod) throws JSONException {
        String text = text();
        int at = text.lastIndexOf(objectMethod + "(");
        if (at < 0) {
            return null;
        }
        return new JSONObject(text.substring(at + objectMethod.length() + 1, text.indexOf(")\n", at)));
    }
}

/*
 * Builds a collapsible text tree from JSON: a scalar gets one line, and each object or array gets
 * a "[+]" header above a hidden layout that is filled on its first tap. Text that does not parse
 * is shown as a single line.
 */
package com.dandan.jsonhandleview.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Iterator;

/**
 * Stand-in for the JsonViewLayout widget library, which no registry here serves: bindJson parses
 * the JSON and shows it as a tree, one line a key and value. Each object and array is one
 * "[+] key" line that expands to its children on a tap and collapses again ("[-]").
 */
public class JsonViewLayout extends LinearLayout {

    public JsonViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void bindJson(String json) {
        removeAllViews();
        try {
            addNode(this, "", new JSONTokener(json).nextValue(), 0);
        } catch (JSONException e) {
            addLine(this, json, 0);
        }
    }

    private void addNode(LinearLayout parent, final String key, final Object value, final int depth) {
        if (!(value instanceof JSONObject) && !(value instanceof JSONArray)) {
            addLine(parent, key + ": " + value, depth);
            return;
        }
        final TextView header = addLine(parent, "[+] " + key, depth);
        final LinearLayout children = new LinearLayout(getContext());
        children.setOrientation(VERTICAL);
        children.setVisibility(GONE);
        parent.addView(children);
        header.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (children.getChildCount() == 0) {
                    if (value instanceof JSONObject) {
                        JSONObject object = (JSONObject) value;
                        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                            String name = keys.next();
                            addNode(children, name, object.opt(name), depth + 1);
                        }
                    } else {
                        JSONArray array = (JSONArray) value;
                        for (int i = 0; i < array.length(); i++) {
                            addNode(children, String.valueOf(i), array.opt(i), depth + 1);
                        }
                    }
                }
                boolean open = children.getVisibility() != VISIBLE;
                children.setVisibility(open ? VISIBLE : GONE);
                header.setText((open ? "[-] " : "[+] ") + key);
            }
        });
    }

    private TextView addLine(LinearLayout parent, String text, int depth) {
        TextView line = new TextView(getContext());
        line.setText(text);
        line.setPadding(depth * 24, 4, 0, 4);
        parent.addView(line);
        return line;
    }
}

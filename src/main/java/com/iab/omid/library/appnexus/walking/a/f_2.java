/*
 * Runs the same background flow as e_2 but reports only changed state. c compares d with the value
 * held by b; it returns null on a match, and otherwise stores d in b and returns its string. b
 * forwards non-empty results to publisher method a of each registered session whose id is in c,
 * then runs super.b.
 */
package com.iab.omid.library.appnexus.walking.a;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONObject;

public class f_2 extends a_2 {
    public f_2(b_2.b_3 provider, HashSet<String> sessionIds, JSONObject json, double timestamp) {
        super(provider, sessionIds, json, timestamp);
    }

    // Hands the result to the state publisher of every registered session that belongs to this task.
    private void d(String result) {
        com.iab.omid.library.appnexus.b.a_2 registry = com.iab.omid.library.appnexus.b.a_2.a();
        if (registry != null) {
            Iterator iterator = registry.b().iterator();

            while(iterator.hasNext()) {
                com.iab.omid.library.appnexus.adsession.a_2 session = (com.iab.omid.library.appnexus.adsession.a_2)iterator.next();
                if (this.c.contains(session.getAdSessionId())) {
                    session.getAdSessionStatePublisher().a(result, this.e);
                }
            }
        }

    }

    @Override
    protected void b(String result) {
        // TextUtils.isEmpty is true for null, so the null from an unchanged state is never
        // forwarded, though super.b still receives it.
        if (!TextUtils.isEmpty(result)) {
            this.d(result);
        }

        super.b(result);
    }

    // Returns null when the state has not changed since the last one that was stored.
    protected String c(Object... args) {
        if (com.iab.omid.library.appnexus.d.b_2.b(this.d, this.b.b())) {
            return null;
        } else {
            // Storing d first makes the next run compare against it, so an identical state on that
            // run returns null.
            this.b.a(this.d);
            return this.d.toString();
        }
    }

    @Override
    protected Object doInBackground(Object[] args) {
        return this.c(args);
    }

    @Override
    protected void onPostExecute(Object result) {
        this.b((String)result);
    }
}

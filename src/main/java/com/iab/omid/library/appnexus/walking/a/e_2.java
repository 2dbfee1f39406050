/*
 * Runs as a background task: doInBackground turns field d into a string without any change check,
 * and onPostExecute passes that string to b. b hands it, with field e, to the state publisher of
 * every registered session whose id is in c, and only then runs super.b.
 */
package com.iab.omid.library.appnexus.walking.a;

import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONObject;

public class e_2 extends a_2 {
    public e_2(b_2.b_3 provider, HashSet<String> sessionIds, JSONObject json, double timestamp) {
        super(provider, sessionIds, json, timestamp);
    }

    // Hands the result to the state publisher of every registered session that belongs to this task.
    private void d(String result) {
        com.iab.omid.library.appnexus.b.a_2 registry = com.iab.omid.library.appnexus.b.a_2.a();
        // With no registry instance nothing is forwarded, yet b still goes on to super.b.
        if (registry != null) {
            Iterator iterator = registry.b().iterator();

            while(iterator.hasNext()) {
                com.iab.omid.library.appnexus.adsession.a_2 session = (com.iab.omid.library.appnexus.adsession.a_2)iterator.next();
                if (this.c.contains(session.getAdSessionId())) {
                    session.getAdSessionStatePublisher().b(result, this.e);
                }
            }
        }

    }

    @Override
    protected void b(String result) {
        // Unlike f_2, the result is forwarded without an emptiness check.
        this.d(result);
        super.b(result);
    }

    protected String c(Object... args) {
        return this.d.toString();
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

/*
 * Single-method callback that hands back a result of any type.
 */
package app.epg;

public interface ResultCallback3 {

    void onResult(Object result);
}

/*
 * Click listener whose handler ignores every click.
 */
package app.epg;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener
{
    @Override
    public final void onClick(View view){}
}

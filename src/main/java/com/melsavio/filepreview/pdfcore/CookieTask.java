/*
 * Task base that creates one render cookie per instance, hands it to doInBackground, and closes it
 * on release, so the cookie lives exactly as long as the task.
 */
package com.melsavio.filepreview.pdfcore;

public abstract class CookieTask<Params, Result> implements Task<Params, Result>
{
    private PDFCore.RenderCookie cookie;

    public CookieTask(PDFCore core)
    {
        cookie = core.new RenderCookie();
    }

    @Override
    public void release()
    {
        // Clearing the field makes repeated release calls close the cookie only once.
        if (cookie != null)
        {
            cookie.close();
            cookie = null;
        }
    }

    @Override
    public final Result run(Params... params)
    {
        return doInBackground(cookie, params);
    }

    public abstract Result doInBackground(PDFCore.RenderCookie cookie, Params... params);
}

/*
 * Background work: run computes a result, release frees what it holds.
 */
package com.melsavio.filepreview.pdfcore;

public interface Task<Params, Result>
{
    Result run(Params... params);

    void release();
}

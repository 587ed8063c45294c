/*
 * Shows a PDF file with PDFView, starting at a given page and keeping a "page / total" label
 * current as pages change. onCreate reads the file path and start page from the intent. An
 * AsyncTask then opens the file on a background thread and hands the stream to displayPdf on the
 * main thread, which configures and loads the view. Each page change records the zero-based page
 * and the total in a ComicInfo built from the same path.
 */
package com.belneTra;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;

import reader.ComicInfo;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PdfViewerActivity extends Activity {

    public PDFView pdfView;
    public int readIndex =0;
    ComicInfo pageInfo = null;
    public TextView pageLabel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);
        Intent intent = getIntent();
        // getExtras() must not be null; a missing READ_INDEX reads as 0, the first page.
        String pdfFile = intent.getExtras().getString("CONTENT");
        readIndex = intent.getExtras().getInt("READ_INDEX");
        pageInfo = new ComicInfo(pdfFile);
        pdfView = (PDFView) findViewById(R.id.pdfView);
        pageLabel =  (TextView) findViewById(R.id.idpage2);
        new PdfLoadTask().execute( pdfFile);
    }

    class  PdfLoadTask extends AsyncTask<String, Void, InputStream> {

        protected InputStream doInBackground(String... inputs) {

            return openPdfStream( inputs);
        }

        @Override
        protected void onPostExecute(InputStream inputStream) {
            displayPdf(inputStream);
        }
    }

    public void refreshPageInfo() {

    }

    protected InputStream openPdfStream(String ... paths) {

        try {
            // A missing or unreadable file yields null, which is passed on to displayPdf as is.
            return new FileInputStream(paths[0]);

        } catch (IOException e) {
            return null;
        }
    }

    protected void displayPdf(InputStream inputStream) {

        pdfView.fromStream(inputStream)
                .defaultPage(readIndex)
                .onLoad(new com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener() {
                    @Override
                    public void loadComplete(int nbPages) {
                        pdfView.getPageCount();
                    }
                })
                .onPageChange(new com.github.barteksc.pdfviewer.listener.OnPageChangeListener() {
                    @Override
                    public void onPageChanged(int page, int pageCount) {
                        // page is zero-based, so page 0 of 12 is labelled "1 / 12".
                        String pageLabelDat = (page+1) +  " / " + pageCount;
                        pageInfo.pageIndex = page;
                        pageInfo.pageTotal = pageCount;
                        refreshPageInfo();
                        pageLabel.setText( pageLabelDat);
                    }
                })
                .swipeHorizontal(false)
                .load();
    }
}

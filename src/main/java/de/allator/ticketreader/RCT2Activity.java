/*
 * Reads a list of RCT2 lines from the launching intent and draws it as a ticket form. Android
 * calls onCreate before onStart, so onCreate inflates the layout and finds the TicketView, and
 * onStart then hands it the list on each start. TicketView divides its own size into a grid of 78
 * columns by 19 rows. Each draw first paints a fixed header of labels and outline boxes. It then
 * paints each line's text at that line's column and row.
 */
package de.allator.ticketreader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import de.allator.ticketreader.datatypes.RCT2Line;

import java.util.ArrayList;

/**
 * Shows the RCT2 lines passed in the intent extra "de.allator.ticketreader.RCT2LINES" on a
 * TicketView.
 */
public class RCT2Activity extends AppCompatActivity {
    /**
     * Set in onCreate and used in onStart, which relies on onCreate having already run.
     */
    private TicketView mTicketView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rct2);
        // This must come after setContentView, because the view only exists once the layout is
        // inflated.
        mTicketView = findViewById(R.id.ticketview);
    }

    /**
     * OnStart Display Ticket.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ArrayList<RCT2Line> rct2Lines;
        // API 33 and later use the typed overload, and older releases fall back to the untyped
        // one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            rct2Lines = getIntent().getParcelableArrayListExtra("de.allator.ticketreader.RCT2LINES", RCT2Line.class);
        } else {
            rct2Lines = getIntent().getParcelableArrayListExtra("de.allator.ticketreader.RCT2LINES");
        }
        // A missing extra yields null, and the view then keeps its earlier list, which starts
        // empty.
        if (rct2Lines!=null) mTicketView.setRCT2Lines(rct2Lines);
    }

    /**
     * The constructor taking an AttributeSet lets the layout inflate this view from XML.
     */
    public static class TicketView extends View {
        /**
         * Starts empty so that a draw before setRCT2Lines paints only the header.
         */
        private ArrayList<RCT2Line> lines = new ArrayList<>(); // Liste der Lines.

        protected Paint textPaint;
        protected Paint headerPaint;
        protected Paint linePaint;

        /**
         * Refreshed at the start of each onDraw, so columnToX and rowToY follow resizes.
         */
        protected int viewWidth;
        protected int viewHeight;

        public TicketView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initPaints();
        }

        /**
         * Example: a width of 780 and column 13 give 780 * 13 / 78 = 130.
         */
        private float columnToX(int column) {
            return viewWidth * column / 78f;
        }

        /**
         * Positions are in grid units. Labels use headerPaint and boxes use linePaint, each box
         * given as left, top, right, bottom.
         */
        private void drawHeader(Canvas canvas) {

            canvas.drawText("CIV", columnToX(1), rowToY(4), headerPaint);
            canvas.drawText(" DATUM", columnToX(1), rowToY(6), headerPaint);
            canvas.drawText(" ZEIT", columnToX(7), rowToY(6), headerPaint);
            canvas.drawText("VON", columnToX(13), rowToY(6), headerPaint);
            canvas.drawText("NACH", columnToX(34), rowToY(6), headerPaint);
            canvas.drawText(" DATUM", columnToX(52), rowToY(6), headerPaint);
            canvas.drawText(" ZEIT", columnToX(59), rowToY(6), headerPaint);

            canvas.drawText(" KLASSE", columnToX(67), rowToY(6), headerPaint);
            canvas.drawText("*", columnToX(69), rowToY(8), textPaint);

            canvas.drawRect(columnToX(1), rowToY(5), columnToX(6), rowToY(7), linePaint);
            canvas.drawRect(columnToX(7), rowToY(5), columnToX(12), rowToY(7), linePaint);
            canvas.drawRect(columnToX(1), rowToY(7), columnToX(6), rowToY(9), linePaint);
            canvas.drawRect(columnToX(7), rowToY(7), columnToX(12), rowToY(9), linePaint);
            canvas.drawRect(columnToX(12), rowToY(5), columnToX(51), rowToY(7), linePaint);
            canvas.drawRect(columnToX(12), rowToY(7), columnToX(51), rowToY(9), linePaint);

            canvas.drawRect(columnToX(52), rowToY(1), columnToX(71), rowToY(4), linePaint);
            canvas.drawRect(columnToX(52), rowToY(5), columnToX(57), rowToY(7), linePaint);
            canvas.drawRect(columnToX(58), rowToY(5), columnToX(63), rowToY(7), linePaint);
            canvas.drawRect(columnToX(52), rowToY(7), columnToX(57), rowToY(9), linePaint);
            canvas.drawRect(columnToX(58), rowToY(7), columnToX(63), rowToY(9), linePaint);

            canvas.drawRect(columnToX(1), rowToY(9), columnToX(71), rowToY(13), linePaint);
            canvas.drawRect(columnToX(1), rowToY(13), columnToX(51), rowToY(16), linePaint);
            canvas.drawRect(columnToX(52), rowToY(14), columnToX(71), rowToY(16), linePaint);
        }

        /**
         * Runs once from the constructor. Text sizes are set later in onDraw because they depend
         * on the height.
         */
        private void initPaints() {
            textPaint = new Paint();
            textPaint.setColor(Color.BLACK);
            textPaint.setTypeface(Typeface.MONOSPACE);

            headerPaint = new Paint();
            headerPaint.setColor(Color.BLUE);
            headerPaint.setTypeface(Typeface.SANS_SERIF);

            linePaint = new Paint();
            linePaint.setColor(Color.LTGRAY);
            // This must follow setColor, because setColor replaces the alpha with the colour's
            // own.
            linePaint.setAlpha(128);
            linePaint.setStrokeWidth(2f);
            // Stroke style makes drawRect outline the boxes instead of filling them.
            linePaint.setStyle(Paint.Style.STROKE);
        }

        /**
         * Example: a height of 1900 and row 6 give 1900 * 6 / 19 = 600.
         */
        private float rowToY(int row) {
            return viewHeight * row / 19f;
        }

        @Override
        public void onDraw(Canvas canvas) {
            viewWidth = getWidth();
            viewHeight = getHeight();

            // Example: a height of 1900 gives text 1900 / 1.2 / 19 ≈ 83.3 px, about 0.83 of a row,
            // and header text ≈ 55.6 px.
            textPaint.setTextSize(getHeight()/1.2f / 19f);
            headerPaint.setTextSize(getHeight()/1.8f / 19f);

            drawHeader(canvas);
            for (RCT2Line line : lines) {
                // drawText places y on the text baseline, so line.row + 1 puts the text inside row line.row.
                if (line.height <= 1) {
                    canvas.drawText(line.text, columnToX(line.column), rowToY(line.row + 1), textPaint);
                } else {
                    // Each pass draws one chunk on its own row. A chunk runs up to and including
                    // the next '\n' if there is one; otherwise it is width characters, cut off at the
                    // end of text. Example: text = "AB\nCDEF" and width = 2 give "AB\n", "CD" and "EF" on
                    // three rows.
                    int afterLastLineChar = 0;
                    // The first chunk sits on the baseline of the line's own row, and each later
                    // chunk moves down one row.
                    int row = line.row + 1;
                    int startIndex = 0;
                    // Empty text skips the loop, so nothing is drawn.
                    while (startIndex < line.text.length()) {
                        int endIndex = startIndex + line.width;
                        if (endIndex > line.text.length()) endIndex = line.text.length();
                        afterLastLineChar = line.text.indexOf('\n', startIndex);
                        if (afterLastLineChar >= 0) afterLastLineChar++;
                        else afterLastLineChar = endIndex;
                        // Draws only the range from startIndex to afterLastLineChar, and that
                        // range includes a trailing '\n' when there is one.
                        canvas.drawText(line.text, startIndex, afterLastLineChar, columnToX(line.column), rowToY(row), textPaint);
                        startIndex = afterLastLineChar;
                        row++;
                    }
                }
            }
        }

        /**
         * Sets the RCT2 lines to draw.
         */
        public synchronized void setRCT2Lines(ArrayList<RCT2Line> lines) {
            // Keeps the caller's list object rather than a copy, so later changes to that list
            // appear in later draws.
            this.lines = lines;
        }
    }
}

package com.huawei.hiime.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.hiime.model.bean.SymbolCandidate;
import com.huawei.hiime.model.bean.SymbolPage;

import java.util.List;

/**
 * One page of symbols drawn as a grid: the view is cut into numRow rows and numColumn columns, each
 * row of the page fills one grid row from the left, and a symbol takes as many cells as its width.
 * A tap on a symbol reports it with its index on the page.
 */
public class SymbolGridView extends View {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Kept at 1 or more by the setters, so the cell sizes never divide by zero.
     */
    private int numColumn = 1;

    private int numRow = 1;

    private SymbolPage page;

    private OnItemClickListener onItemClickListener;

    public SymbolGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Takes the theme's primary text color. If the theme has none, the paint's current color
        // is kept.
        TypedArray array = context.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        textPaint.setColor(array.getColor(0, textPaint.getColor()));
        array.recycle();
        // With center alignment, the x passed to drawText is the middle of the symbol's span.
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setNumColumn(int numColumn) {
        this.numColumn = Math.max(1, numColumn);
        invalidate();
    }

    public void setNumRow(int numRow) {
        this.numRow = Math.max(1, numRow);
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        invalidate();
    }

    public void setPage(SymbolPage page) {
        this.page = page;
        invalidate();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    private float cellWidth() {
        return (float) getWidth() / numColumn;
    }

    private float cellHeight() {
        return (float) getHeight() / numRow;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (page == null || page.getRows() == null) {
            return;
        }
        float cellWidth = cellWidth();
        float cellHeight = cellHeight();
        // The text takes under half of a cell's height.
        textPaint.setTextSize(cellHeight * 0.4f);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        List<SymbolPage.Row> rows = page.getRows();
        // Page rows beyond numRow are not drawn.
        for (int row = 0; row < rows.size() && row < numRow; row++) {
            List<SymbolCandidate> symbols = rows.get(row).getSymbols();
            if (symbols == null) {
                continue;
            }
            int column = 0;
            for (SymbolCandidate symbol : symbols) {
                float left = column * cellWidth;
                // A symbol spans getWidth() cells. A width-2 symbol at column 1 covers cells 1 and
                // 2, and the next symbol starts at column 3.
                float right = (column + symbol.getWidth()) * cellWidth;
                // Centers the glyph in its row. With cellHeight 100, ascent -30 and descent 8, the
                // baseline is (100 + 30 - 8) / 2 = 61 below the row top.
                float baseline = row * cellHeight + (cellHeight - metrics.ascent - metrics.descent) / 2;
                if (symbol.getText() != null) {
                    canvas.drawText(symbol.getText(), (left + right) / 2, baseline, textPaint);
                }
                column += symbol.getWidth();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Consuming the down event is what makes the matching up event arrive here.
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // performClick runs on every tap, including taps on empty cells, before the symbol
            // lookup.
            performClick();
            int index = findSymbol(event.getX(), event.getY());
            if (index >= 0 && onItemClickListener != null) {
                onItemClickListener.onItemClick(symbolAt(index), index);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Index, counted over all rows of the page, of the symbol under the point; -1 if none.
     */
    private int findSymbol(float x, float y) {
        if (page == null || page.getRows() == null) {
            return -1;
        }
        // Cell from the touch point. For example, in a 400 px wide view with 8 columns, x = 130
        // falls in cell 2.
        int row = (int) (y / cellHeight());
        int cell = (int) (x / cellWidth());
        int index = 0;
        List<SymbolPage.Row> rows = page.getRows();
        for (int r = 0; r < rows.size(); r++) {
            List<SymbolCandidate> symbols = rows.get(r).getSymbols();
            if (symbols == null) {
                continue;
            }
            int column = 0;
            for (SymbolCandidate symbol : symbols) {
                // A tap on any cell a wide symbol covers selects that symbol. Cells to the right
                // of a row's last symbol give -1.
                if (r == row && cell >= column && cell < column + symbol.getWidth()) {
                    return index;
                }
                column += symbol.getWidth();
                // Counts symbols, not cells, and keeps counting across rows. Rows with null
                // symbols add nothing, as in symbolAt, so the index maps back to the same symbol.
                index++;
            }
        }
        return -1;
    }

    private SymbolCandidate symbolAt(int index) {
        // Walks the rows in the same order as findSymbol. It is only called with an index
        // findSymbol returned, so the page is set here.
        for (SymbolPage.Row row : page.getRows()) {
            List<SymbolCandidate> symbols = row.getSymbols();
            if (symbols == null) {
                continue;
            }
            if (index < symbols.size()) {
                return symbols.get(index);
            }
            index -= symbols.size();
        }
        return null;
    }

    public interface OnItemClickListener {
        void onItemClick(SymbolCandidate candidate, int index);
    }
}

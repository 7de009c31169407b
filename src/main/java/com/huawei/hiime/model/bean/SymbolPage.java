/*
 * Groups symbols into one page of rows, each row an ordered list of SymbolCandidate, tagged with
 * two separate integer fields, symbolType and type.
 */
package com.huawei.hiime.model.bean;

import java.util.List;

/**
 * 符号列表Page
 */
@KeepNotProguard
public class SymbolPage {

    private List<Row> rows;

    private int symbolType;

    /**
     * Kept apart from symbolType; both start at 0 until set.
     */
    private int type;

    public List<Row> getRows() {
        return rows;
    }

    public void setRows(List<Row> rows) {
        this.rows = rows;
    }

    public int getSymbolType() {
        return symbolType;
    }

    public void setSymbolType(int symbolType) {
        this.symbolType = symbolType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * A row holds only its symbol list, which stays null until set.
     */
    @KeepNotProguard
    public static class Row {
        private List<SymbolCandidate> symbols;

        public List<SymbolCandidate> getSymbols() {
            return symbols;
        }

        public void setSymbols(List<SymbolCandidate> symbols) {
            this.symbols = symbols;
        }
    }
}

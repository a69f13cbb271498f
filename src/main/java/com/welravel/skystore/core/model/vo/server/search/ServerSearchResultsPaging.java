/*
 * Holds five paging values for a search response exactly as supplied.
 */
package com.welravel.skystore.core.model.vo.server.search;

public class ServerSearchResultsPaging {

    private int skip;
    private int top;
    private String sort;
    private int total;
    private int count;

    /**
     * No relation between the values is checked, so count is not held to top or total; the private
     * constructor leaves the ints at 0 and sort null.
     */
    public ServerSearchResultsPaging(int skip, int top, String sort, int total, int count) {
        this.skip = skip;
        this.top = top;
        this.sort = sort;
        this.total = total;
        this.count = count;
    }

    private ServerSearchResultsPaging() {
    }

    public int getSkip() {
        return skip;
    }

    public int getTop() {
        return top;
    }

    public String getSort() {
        return sort;
    }

    public int getTotal() {
        return total;
    }

    public int getCount() {
        return count;
    }


}

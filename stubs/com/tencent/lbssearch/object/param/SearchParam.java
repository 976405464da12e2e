package com.tencent.lbssearch.object.param;

import com.tencent.lbssearch.object.Location;

/**
 * Stand-in for the Tencent search SDK's SearchParam: a place search request, for a keyword
 * within an area.
 */
public class SearchParam {
    public String keyword;
    public Boundary boundary;
    public int pageIndex;
    public int pageSize;

    /** Where a search looks. */
    public interface Boundary {
    }

    /** Within a radius of a point. */
    public static class Nearby implements Boundary {
        public Location point;
        public int radius;

        public Nearby point(Location point) {
            this.point = point;
            return this;
        }

        public Nearby r(int radius) {
            this.radius = radius;
            return this;
        }
    }

    /** Within a named region, or beyond it when nothing is found there. */
    public static class Region implements Boundary {
        public String poi;
        public boolean autoExtend;

        public Region poi(String poi) {
            this.poi = poi;
            return this;
        }

        public Region autoExtend(boolean autoExtend) {
            this.autoExtend = autoExtend;
            return this;
        }
    }

    public SearchParam keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public SearchParam boundary(Boundary boundary) {
        this.boundary = boundary;
        return this;
    }

    public SearchParam page_index(int pageIndex) {
        this.pageIndex = pageIndex;
        return this;
    }

    public SearchParam page_size(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }
}

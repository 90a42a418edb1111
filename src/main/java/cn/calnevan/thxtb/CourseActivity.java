/*
 * The same page screen with a fixed type instead of the intent's extra.
 */
package cn.calnevan.thxtb;

import beans.Data;

/**
 * The tutorial page.
 */
public class CourseActivity extends CommonActivity {

    @Override
    protected String pageUrl() {
        return Data.Collect(this, "page") + "type=course";
    }
}

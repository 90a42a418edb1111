package model;

import org.litepal.crud.LitePalSupport;

/**
 * The stored answer to the privacy agreement; a row with agree=true skips the launch check.
 */
public class Agreement extends LitePalSupport {
    private boolean agree;

    public boolean isAgree() {
        return agree;
    }

    public void setAgree(boolean agree) {
        this.agree = agree;
    }
}

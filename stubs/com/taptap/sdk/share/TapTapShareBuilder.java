// Stand-in for the TapTap share SDK's builder: collects the title and contents of a share.
package com.taptap.sdk.share;

public class TapTapShareBuilder {
    private String title;
    private String contents;

    public TapTapShareBuilder addTitle(String title) {
        this.title = title;
        return this;
    }

    public TapTapShareBuilder addContents(String contents) {
        this.contents = contents;
        return this;
    }

    public TapTapShare build() {
        return new TapTapShare(title, contents);
    }
}

/*
 * Groups untyped children under a keyword, with position and selection state.
 */
package com.vi.node;

import java.util.ArrayList;

public class ItemGroup {

    public String keyword;
    public int position;
    public boolean selected;
    public ArrayList children=new ArrayList();

}

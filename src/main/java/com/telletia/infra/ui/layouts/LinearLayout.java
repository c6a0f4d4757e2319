/*
 * Places a group's children left to right in list order, centering each one vertically in the
 * parent and leaving a fixed gap between neighbours.
 */
package com.telletia.infra.ui.layouts;

import com.telletia.infra.ui.components.Group;
import com.telletia.infra.ui.components.GroupLayout;
import com.telletia.infra.ui.components.UIComponent;

import java.util.ArrayList;

public class LinearLayout extends GroupLayout {

    private float gape = 0;

    public LinearLayout(float gape){
        this.gape = gape;
    }

    @Override
    protected void initPosition(ArrayList<UIComponent> childrens, Group parent) {
        // Holds the previously placed child, whose moved position sets the next child's x.
        UIComponent latsChild = null;

        for (UIComponent child : childrens){
            // Parent y=0 with height 100 and a child of height 40 gives y=30. A child taller than
            // the parent gets a y above the parent's top.
            float yPosition = parent.rect.y + (parent.rect.height - child.rect.height)/ 2f;
            if (latsChild == null){
                child.moveToPoint(parent.rect.x,yPosition);
            }else{
                child.moveToPoint(latsChild.rect.x + latsChild.rect.width +  gape, yPosition);
            }

            latsChild = child;
        }
    }
}

/*
 * Reads a list header of element count, total count, title and list code from prefixed
 * StringProtocol keys, and dumps it together with the elements held in list.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

public class DataObjectList extends DataObject {

    /** base constructor */
    public DataObjectList(EnumWrapperGen enumWrapper) throws Exception {
        super(enumWrapper);
    }

    /**
     * Uses the prefix "Elements.", so the count key becomes "Elements.~Count".
     */
    public DataObjectList(StringProtocol st, EnumWrapperGen ew) throws Exception {
        this(st, "Elements.", ew);
    }

    public DataObjectList(StringProtocol st, String prefix, EnumWrapperGen ew) throws Exception {
        super(st, prefix, ew);

        this.count     = st.getKeyInt(prefix + DataObject.KEY_NAME_COUNT, true);
        
        this.totalList = st.getKeyInt(prefix + "~TotalList",false);
        
        this.title     = st.getKeyString(prefix + "Title",false,"");
        
        this.listCode =  st.getKeyInt(prefix + "ListCode",false);
        
        
    }

    /**
     * Read from the ~Count key and set independently of list, which these constructors leave null.
     */
    public int count;
    
    /**
     * the total number of objects of this type
     */
    public int totalList;
    
    public String title;

    public int listCode;

    public DataObject[] list;

    
    public DataObject [] getList(){
        return this.list;
    }

    public void toString(StringBuffer sb) {
        super.toString(sb);

        sb.append("count = " + this.count);
        sb.append("\n");
        sb.append("totalList = " + this.totalList);
        sb.append("\n");
        sb.append("title = " + this.title);
        sb.append("\n");
        sb.append("listCode = " + this.listCode);
        sb.append("\n");
        // Labels the element dump with the wrapped enum's text, so a null list prints as "<enum>
        // array is null".
        printObjectArray(sb, enumWrapper.getEnum().toString(), this.list);

        sb.append("----\n");
    }

}

/*
 * Base for protocol data objects: each is an EventListener tagged with the DATA micro event and
 * the DATA_EVENT macro type, and it carries the EnumWrapperGen it was built with. Subclasses call
 * the StringProtocol constructor and then read their own prefixed keys. Their
 * toString(StringBuffer) calls this one first, then appends its own fields and a closing "----"
 * line. Static helpers dump arrays of objects, ints, longs and strings in one shared line format.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.events.EventListener;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.ui.components.canvas.CanvasData;
import com.telletia.infra.macros.IMacroEventsType;

public class DataObject extends EventListener
{
    /**
     * One CanvasData per object, created with it and never replaced.
     */
    public final CanvasData canvasData = new CanvasData();
    
    
    @Override
    public int getMacroType() {
        return IMacroEventsType.DATA_EVENT;
    }
    
    public enum MicroEvents {
        DATA
    }

    public static final String KEY_NAME_COUNT = "~Count";
    public static final String VALUE_TRUE     = "True";

    
    /** base constructor */
    public DataObject() {
        super(MicroEvents.DATA);
    }
    
    /**
     * Reads no keys itself; st and prefix are taken so subclasses can pass them through before
     * reading their own fields.
     */
    public DataObject(StringProtocol st, String prefix, EnumWrapperGen ew) throws Exception {
        super(MicroEvents.DATA);
        this.enumWrapper = ew;
    }

    public DataObject(EnumWrapperGen ew) {
        super(MicroEvents.DATA);
        this.enumWrapper = ew;
    }

    /**
     * Set only by the constructors that take an EnumWrapperGen; toString dereferences it, so it
     * must be non-null by then.
     */
    protected EnumWrapperGen enumWrapper;
    
    public EnumWrapperGen getEWrapper(){
        return this.enumWrapper;
    }

    public void toString(StringBuffer sb) {
        sb.append("----\n");
        sb.append("enumWrapper type = " + this.enumWrapper.getType());
        sb.append("\n");
        sb.append("enumWrapper enum = " + this.enumWrapper.getEnum());
        sb.append("\n");
    }

    /**
     * Writes name=<array reference>, then "name[i] = " followed by each non-null element's own
     * dump; null elements are skipped with no line. A null or empty array gets a message instead,
     * and a final newline ends the block in every case.
     */
    public static void printObjectArray(StringBuffer sb, String name, DataObject[] array) {
        sb.append(name + "=" + array);
        sb.append("\n");
        if (array != null && array.length > 0) {
            for (int i = 0; i < array.length; i++) {
                if(array[i] != null){
                    sb.append(name + "[" + i + "] = " );
                    array[i].toString(sb);
                }
            }
        } else {
            if (array == null) {
                sb.append(name + " array is null");
            } else if (array.length == 0) {
                sb.append(name + " array lenght is 0");
            }
        }
        sb.append("\n");

    }

    /**
     * Same layout as printObjectArray, but every element gets its own line; printLongArray and
     * printStringArray below follow it, and the string version prints null elements as "null".
     */
    public static void printIntArray(StringBuffer sb, String name, int[] array) {
        sb.append(name + "=" + array);
        sb.append("\n");
        if (array != null && array.length > 0) {
            for (int i = 0; i < array.length; i++) {
                sb.append(name + "[" + i + "] = " + array[i]);
                sb.append("\n");
            }
        } else {
            if (array == null) {
                sb.append(name + " array is null");
            } else if (array.length == 0) {
                sb.append(name + " array lenght is 0");
            }
        }
        sb.append("\n");

    }

    public static void printLongArray(StringBuffer sb, String name, long[] array) {
        sb.append(name + "=" + array);
        sb.append("\n");
        if (array != null && array.length > 0) {
            for (int i = 0; i < array.length; i++) {
                sb.append(name + "[" + i + "] = " + array[i]);
                sb.append("\n");
            }
        } else {
            if (array == null) {
                sb.append(name + " array is null");
            } else if (array.length == 0) {
                sb.append(name + " array lenght is 0");
            }
        }

        sb.append("\n");

    }

    public static void printStringArray(StringBuffer sb, String name, String[] array) {
        sb.append(name + "=" + array);
        sb.append("\n");
        if (array != null && array.length > 0) {
            for (int i = 0; i < array.length; i++) {
                sb.append(name + "[" + i + "] = " + array[i]);
                sb.append("\n");
            }
        } else {
            if (array == null) {
                sb.append(name + " array is null");
            } else if (array.length == 0) {
                sb.append(name + " array lenght is 0");
            }
        }

        sb.append("\n");

    }
    
    /**
     * Casts the stored micro type back to MicroEvents; every constructor here passes
     * MicroEvents.DATA.
     */
    @Override
    public MicroEvents getMicroType(){
        return (MicroEvents)super.getMicroType();
    }


}

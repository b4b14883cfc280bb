/*
 * A named node in a tree of components, each carrying a module label. getComponentTree builds a
 * dot-separated path by recursing up the parent links. setParent copies the parent's module onto
 * the child. The constructors turn a null name into "" and a null module into "unknown", but the
 * setters store whatever they are given.
 */
package com.zenrivio.csp.internal.base;

import com.zenrivio.csp.internal.base.utils.StringUtils;

public class CspComponent {

    protected String name;
    protected String module;
    protected CspComponent parent;


    public CspComponent(String name,String module) {
        if (name== null) {
            this.name = "";
        }
        else {
            this.name = name;
        }
        if (module==null) {
            this.module="unknown";
        }
        else {
            this.module = module;
        }
        this.parent=null;

    }

    public CspComponent(){
        this.name="";
        this.module="unknown";
        this.parent=null;
    }

    /**
     * Recurses to the root. With a parent "app" and a child "login" the result is "app.login". If
     * the parent's path fails StringUtils.isValidString, no dot is added and the result is just
     * "login".
     */
    public String getComponentTree() {
        String component = "";
        if (parent!=null) {
            String parentComponentTree= parent.getComponentTree();
            if (StringUtils.isValidString(parentComponentTree)) {
                component +=  parentComponentTree;
                component +=  ".";
            }
        }

        if (name != null && (name.isEmpty() == false)) {
            component += this.name;
        }
        return component;
    }

    public String getModule() {
        return this.module;
    }
    public String getName() {
        return this.name;
    }
    public CspComponent getParent() {
        return this.parent;
    }

    /**
     * Returns the parent's name. If there is no parent, or the parent's name is null or empty, it
     * falls back to this node's own name.
     */
    public String getParentComponent() {
        String parentComponent = null;
        if (parent!=null) {
            parentComponent = parent.getName();
        }
        if (parentComponent == null || (parentComponent.isEmpty() == true)) {
            return this.name;
        } else {
            return parentComponent;
        }
    }

    public void setModule(String module) {
        this.module=module;
    }
    public void setName(String name) {
        this.name=name;
    }
    /**
     * The parent's module replaces this node's module. Passing null clears the link and keeps the
     * current module.
     */
    public void setParent(CspComponent parent) {
        this.parent=parent;
        if (parent!=null) {
            this.module= parent.getModule();
        }
    }

}

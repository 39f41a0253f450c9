/*
 * Response body holding a list of modules; the field stays null until setModules runs, and it
 * stores the list it is given.
 */
package cn.telvobex.android.protocol.entity;

import cn.telvobex.android.protocol.entity.base.ResponseContent;
import cn.telvobex.android.protocol.model.Module;

import java.util.List;

public class FunctionModuleResponse extends ResponseContent {
    private List<Module> modules;

    public List<Module> getModules() {
        return modules;
    }

    public void setModules(List<Module> modules) {
        this.modules = modules;
    }

}

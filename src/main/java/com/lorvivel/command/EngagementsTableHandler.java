/*
 * Supplies the fixed BaseTableHandler priority HIGH through a stateless static getter.
 */
package com.lorvivel.command;

import com.lorvivel.android.database.BaseTableHandler;

public class EngagementsTableHandler {

    public static final BaseTableHandler.Priority getPriority() {
        return BaseTableHandler.Priority.HIGH;
    }
}

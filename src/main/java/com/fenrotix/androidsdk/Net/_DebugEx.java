/*
 * Forwards a titled debug trace to Console.d.
 */
package com.fenrotix.androidsdk.Net;

import SolbeMex.Utility.Console;

/// <summary>
/// 用于临时辅助调试代码
/// </summary>
class _DebugEx {

    public static void Trace(String title, String content) {
        Console.d(title, content);
    }
}

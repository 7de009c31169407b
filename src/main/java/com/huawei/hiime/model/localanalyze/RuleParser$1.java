package com.huawei.hiime.model.localanalyze;

import android.content.Context;

final class RuleParser$1
  implements Runnable
{
  /**
   * Context to read pattern.json and rule.json from.
   */
  Context val$context;
  
  @Override
  public void run()
  {
    RuleParser.init(val$context);
  }
}

package com.zaltaren.callerid.screens.lookup;

import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.foundation.layout.RowScope;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.ColorKt;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.unit.TextUnitKt;

import com.zaltaren.callerid.screens.ads.NativeAdTemplate;
import com.zaltaren.callerid.screens.ads.NativeAdViewKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

/**
 * Holds one shared instance of each content lambda that the lookup screen uses, so every
 * composition gets the same object rather than a new one.
 */
public final class ComposableSingletons$LookUpScreenKt {
   public static final ComposableSingletons$LookUpScreenKt INSTANCE;
   private static Function3<ColumnScope, Composer, Integer, Unit> lambda$519821074;
   private static Function2<Composer, Integer, Unit> lambda$1478306005;
   private static Function3<RowScope, Composer, Integer, Unit> lambda$1828802344;

   static {
      ComposableSingletons$LookUpScreenKt instance = new ComposableSingletons$LookUpScreenKt();
      INSTANCE = instance;
      // Each lambda is built once, when the class loads. Its integer key matches the key that its
      // body passes to traceEventStart.
      lambda$519821074 = (Function3) ComposableLambdaKt.composableLambdaInstance(519821074, false, (Function3<ColumnScope, Composer, Integer, Unit>) ComposableSingletons$LookUpScreenKt::lambda$519821074$lambda$0);
      lambda$1478306005 = (Function2) ComposableLambdaKt.composableLambdaInstance(1478306005, false, (Function2<Composer, Integer, Unit>) ComposableSingletons$LookUpScreenKt::lambda$1478306005$lambda$1);
      lambda$1828802344 = (Function3) ComposableLambdaKt.composableLambdaInstance(1828802344, false, (Function3<RowScope, Composer, Integer, Unit>) ComposableSingletons$LookUpScreenKt::lambda$1828802344$lambda$2);
   }

   public final Function3<ColumnScope, Composer, Integer, Unit> getLambda$519821074$app() {
      return lambda$519821074;
   }

   public final Function2<Composer, Integer, Unit> getLambda$1478306005$app() {
      return lambda$1478306005;
   }

   public final Function3<RowScope, Composer, Integer, Unit> getLambda$1828802344$app() {
      return lambda$1828802344;
   }

   // Large native ad shown inside a card
   static final Unit lambda$519821074$lambda$0(ColumnScope $this$Card, Composer $composer, int $changed) {
      // Throws if the Card receiver is null, before anything is emitted.
      Intrinsics.checkNotNullParameter($this$Card, "$this$Card");
      ComposerKt.sourceInformation($composer, "C431@15546L245:LookUpScreen.kt#ze5vp0");
      // The body runs only when the composer says this group must execute. Otherwise
      // skipToGroupEnd keeps the composer in step with the previous pass.
      if ($composer.shouldExecute(($changed & 17) != 16, $changed & 1)) {
         // Trace start and end are guarded by the same check, so an event is opened and closed
         // within a single call.
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(519821074, $changed, -1, "com.zaltaren.callerid.screens.lookup.ComposableSingletons$LookUpScreenKt.lambda$519821074.<anonymous> (LookUpScreen.kt:431)");
         }

         NativeAdViewKt.NativeAdComposable("ca-app-pub-0000000000000000/0000000000", NativeAdTemplate.LARGE, SizeKt.fillMaxWidth$default((Modifier) Modifier.Companion, 0.0F, 1, null), $composer, 438, 0);
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
         }

         return Unit.INSTANCE;
      } else {
         // A skipped group must still be stepped over, or the groups after it would read the wrong
         // slots.
         $composer.skipToGroupEnd();
         return Unit.INSTANCE;
      }
   }

   // Placeholder text of the phone number field
   static final Unit lambda$1478306005$lambda$1(Composer $composer, int $changed) {
      ComposerKt.sourceInformation($composer, "C663@23079L172:LookUpScreen.kt#ze5vp0");
      if ($composer.shouldExecute(($changed & 3) != 2, $changed & 1)) {
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1478306005, $changed, -1, "com.zaltaren.callerid.screens.lookup.ComposableSingletons$LookUpScreenKt.lambda$1478306005.<anonymous> (LookUpScreen.kt:663)");
         }

         TextKt.Text_Nvy7gAk("Enter phone number", null, ColorKt.Color(4289245371L), null, TextUnitKt.getSp(15), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, $composer, 24966, 0, 262122);
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
         }

         return Unit.INSTANCE;
      } else {
         $composer.skipToGroupEnd();
         return Unit.INSTANCE;
      }
   }

   // Label of the "Clear" text button
   static final Unit lambda$1828802344$lambda$2(RowScope $this$TextButton, Composer $composer, int $changed) {
      Intrinsics.checkNotNullParameter($this$TextButton, "$this$TextButton");
      ComposerKt.sourceInformation($composer, "C892@30666L183:LookUpScreen.kt#ze5vp0");
      if ($composer.shouldExecute(($changed & 17) != 16, $changed & 1)) {
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1828802344, $changed, -1, "com.zaltaren.callerid.screens.lookup.ComposableSingletons$LookUpScreenKt.lambda$1828802344.<anonymous> (LookUpScreen.kt:892)");
         }

         long sp = TextUnitKt.getSp(12);
         FontWeight bold = FontWeight.Companion.getBold();
         // The text colour comes from the screen's shared Primary value, not from a literal.
         TextKt.Text_Nvy7gAk("Clear", null, LookUpScreenKt.Primary, null, sp, null, bold, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, $composer, 1597830, 0, 262058);
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
         }

         return Unit.INSTANCE;
      } else {
         $composer.skipToGroupEnd();
         return Unit.INSTANCE;
      }
   }
}

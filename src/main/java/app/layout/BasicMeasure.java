/*
 * Measures the children of a d_2 container and runs solver passes until their sizes settle.
 * measure() first tries a direct solve through K1, L1 and M1 when the optimization flags and
 * EXACTLY modes allow it. Otherwise measureChildren sizes the children that do not depend on
 * constraints, and collectMatchConstraintWidgets gathers the MATCH_CONSTRAINT widgets into the
 * shared list. layoutContainer then runs a first pass, followed by up to two rounds that remeasure
 * those widgets and run an intermediate pass whenever a size or baseline moved. Every measurement
 * goes through measureWidget, which reuses the single measureResult and writes the outcome back
 * onto the widget.
 */
package app.layout;

import androidx.constraintlayout.core.c_2;
import androidx.constraintlayout.core.widgets.ConstraintAnchor;
import androidx.constraintlayout.core.widgets.ConstraintWidget;
import androidx.constraintlayout.core.widgets.a_2;
import androidx.constraintlayout.core.widgets.analyzer.WidgetRun;
import androidx.constraintlayout.core.widgets.d_2;
import androidx.constraintlayout.core.widgets.f_2;
import androidx.constraintlayout.core.widgets.g_2;

import java.util.ArrayList;

import widgets.HelperWidget;

public class BasicMeasure {

  /**
   * Refilled by collectMatchConstraintWidgets with every child that has at least one
   * MATCH_CONSTRAINT side; measure() reads it by index, so it must be collected before those loops
   * run.
   */
  public final ArrayList<ConstraintWidget> mVariableDimensionsWidgets = new ArrayList<>();

  /**
   * Set once by the constructor; layoutContainer always runs its d2 and x1 calls on this
   * container, whatever layout argument it receives.
   */
  public d_2 constraintWidgetContainer;

  /**
   * One instance is reused for every measureWidget call, so its values only describe the most
   * recent widget until the next call overwrites them.
   */
  public MeasureResult measureResult = new MeasureResult();


  public BasicMeasure(d_2 parent) {
    constraintWidgetContainer = parent;
  }

  /**
   * Supplied by the container through O1(); doMeasure must fill the measured fields of the given
   * MeasureResult, and endPass is called once after measureChildren has gone through all children.
   */
  public interface Measurer {
    void doMeasure(ConstraintWidget constraintWidget, MeasureResult measure);
    void endPass();
  }

  /**
   * Contains the result of measures
   */
  public static class MeasureResult {
    public ConstraintWidget.DimensionBehaviour horizontalBehavior;
    public ConstraintWidget.DimensionBehaviour verticalBehavior;
    public int width;
    public int height;
    public int measuredWidth;
    public int measuredHeight;
    public boolean measuredHasBaseline;
    public int measuredBaseline;
    public boolean measuredNeedsSolverPass;
    public int layoutPass;
    public static int STRATEGY_NONE = 0;
    public static int STRATEGY_FIRST = 1;
    public static int STRATEGY_SECOND = 2;
  }

  /**
   * Sends one widget through the measurer and copies the result back onto it; returns true when
   * the measurer asked for another solver pass.
   */
  public final boolean measureWidget(Measurer measurer, ConstraintWidget widget, int layoutPass) {
    measureResult.horizontalBehavior = widget.C();
    measureResult.verticalBehavior = widget.V();
    measureResult.width = widget.Y();
    measureResult.height = widget.z();
    // Cleared up front so that a true left over from the previous widget cannot leak into this
    // result.
    measureResult.measuredNeedsSolverPass = false;
    measureResult.layoutPass = layoutPass;

    boolean horizontalMatchConstraints =
            (measureResult.horizontalBehavior == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT);
    boolean verticalMatchConstraints =
            (measureResult.verticalBehavior == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT);
    // Both checks test f0. A side is reported as FIXED below only when it is MATCH_CONSTRAINT, f0
    // is positive and its y entry (index 0 horizontal, 1 vertical) equals 4. Example: horizontal
    // MATCH_CONSTRAINT, f0 = 1 and y[0] = 4 sends FIXED to the measurer, while the widget's own
    // behaviour stays unchanged.
    boolean horizontalDimensionFixed = horizontalMatchConstraints && (widget.f0 > 0);
    boolean verticalDimensionFixed = verticalMatchConstraints && (widget.f0 > 0);

    if (horizontalDimensionFixed && widget.y[0] == 4) {
      measureResult.horizontalBehavior = ConstraintWidget.DimensionBehaviour.FIXED;
    }

    if (verticalDimensionFixed && widget.y[1] == 4) {
      measureResult.verticalBehavior = ConstraintWidget.DimensionBehaviour.FIXED;
    }

    measurer.doMeasure(widget, measureResult);

    // The measured width, height, baseline flag and baseline are passed to p1, Q0, P0 and F0 in
    // that order.
    widget.p1(measureResult.measuredWidth);
    widget.Q0(measureResult.measuredHeight);
    widget.P0(measureResult.measuredHasBaseline);
    widget.F0(measureResult.measuredBaseline);

    // Reset after measuring, so a later reader of measureResult sees STRATEGY_NONE rather than the
    // pass that was just used.
    measureResult.layoutPass = MeasureResult.STRATEGY_NONE;

    return measureResult.measuredNeedsSolverPass;
  }

  /**
   * Measures each child whose size does not wait on solved constraints, once and with
   * STRATEGY_NONE, then calls endPass; skipped children with a MATCH_CONSTRAINT side are measured
   * later by measure() through mVariableDimensionsWidgets.
   */
  public final void measureChildren(d_2 layout) {
    int childCount = layout.V0.size();
    boolean optimizeWrap = layout.Z1(64);
    Measurer measurer = layout.O1();
    for (int i = 0; i < childCount; i++) {
      ConstraintWidget child = layout.V0.get(i);

      if (child instanceof f_2 || child instanceof a_2) {
        continue;
      }

      if (child.n0()) {
        continue;
      }
      if (optimizeWrap) { // skip widgets already resolved in both directions
        WidgetRun hRun = child.e;
        WidgetRun vRun = child.f;
        if (hRun != null && vRun != null && hRun.e.j && vRun.e.j) {
          continue;
        }
      }

      ConstraintWidget.DimensionBehaviour horizontalBehavior = child.w(0);
      ConstraintWidget.DimensionBehaviour verticalBehavior = child.w(1);

      // A MATCH_CONSTRAINT side counts only when its w_3 or x value is not 1; when both sides
      // count, the child is skipped outright.
      boolean horizontalMatchConstraints =
              (horizontalBehavior == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT)
                      && (child.w_3 != 1);
      boolean verticalMatchConstraints =
              (verticalBehavior == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT)
                      && (child.x != 1);
      boolean skip = horizontalMatchConstraints && verticalMatchConstraints;
      // The extra skip rules apply only when Z1(1) holds and the child is not an i_2. Example:
      // horizontal MATCH_CONSTRAINT with w_3 == 0, vertical WRAP_CONTENT and k0() false is skipped
      // by the first rule.
      if (!skip && layout.Z1(1) && !(child instanceof androidx.constraintlayout.core.widgets.i_2)) {
        if (horizontalBehavior == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT
                && child.w_3 == 0
                && verticalBehavior != ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT
                && !child.k0()) {
          skip = true;
        }
        if (verticalBehavior == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT
                && child.x == 0
                && horizontalBehavior != ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT
                && !child.k0()) {
          skip = true;
        }
        if ((horizontalBehavior == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT
                || verticalBehavior == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT)
                && child.f0 > 0) {
          skip = true;
        }
      }
      if (skip) {
        continue;
      }
      measureWidget(measurer, child, MeasureResult.STRATEGY_NONE);
    }
    // Called even when every child was skipped or childCount is 0.
    measurer.endPass();
  }

  /**
   * Runs one solver pass on constraintWidgetContainer. The values read from K() and J() are zeroed
   * while width and height are applied through p1 and Q0, and are restored before d2(pass) and
   * x1() run.
   */
  public final void layoutContainer(d_2 layout, String measureString, int pass,
                               int width, int height) {
    int prex = layout.K();
    int prey = layout.J();

    layout.f1(0);
    layout.e1(0);
    layout.p1(width);
    layout.Q0(height);
    layout.f1(prex);
    layout.e1(prey);
    this.constraintWidgetContainer.d2(pass);
    this.constraintWidgetContainer.x1();
  }

  /**
   * Tries a direct solve first; otherwise it measures the children, runs a first pass and then up
   * to two intermediate passes while sizes keep changing.
   */
  public long measure(d_2 layout, int optimizationLevel,
                      int paddingX, int paddingY,
                      int widthMode, int widthSize, int heightMode, int heightSize,
                      int lastMeasureWidth, int lastMeasureHeight) {
    Measurer measurer = layout.O1();
    int childCount = layout.V0.size();
    // Captured before any pass; every layoutContainer call below resets the container to these
    // values, so later passes start from the same size.
    int paddingWidth = layout.Y();
    int paddingHeight = layout.z();

    // fitTo implies alreadySolved, but either flag only keeps the direct solve on if it survives
    // the child scan and the measure-mode check below.
    boolean fitTo = g_2.b(optimizationLevel, 128);
    boolean alreadySolved = fitTo || g_2.b(optimizationLevel, 64);

    if (alreadySolved) {
      // Any child that is an i_2, or returns true from k0() or m0(), turns the direct solve off
      // and ends the scan.
      for (int i = 0; i < childCount; i++) {
        ConstraintWidget child = layout.V0.get(i);

        ConstraintWidget.DimensionBehaviour horizontalBehavior = child.C();
        ConstraintWidget.DimensionBehaviour verticalBehavior = child.V();
        boolean horizontalMatchConstraints =
                (horizontalBehavior == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT);
        boolean verticalMatchConstraints =
                (verticalBehavior == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT);
        boolean matchConstraintsWithRatio = horizontalMatchConstraints
                && verticalMatchConstraints
                && (child.x() > 0);
        if (child.k0() && matchConstraintsWithRatio) {
          alreadySolved = false;
          break;
        }

        if (child.m0() && matchConstraintsWithRatio) {
          alreadySolved = false;
          break;
        }

        if ((child instanceof androidx.constraintlayout.core.widgets.i_2)) {
          alreadySolved = false;
          break;
        }
        if (child.k0() || child.m0()) {
          alreadySolved = false;
          break;
        }
      }
    }
    if (alreadySolved) {
      boolean coreFlag = c_2.s;
    }
    // 1073741824 is the EXACTLY measure spec mode
    alreadySolved &= (widthMode == 1073741824 && heightMode == 1073741824) || fitTo;

    boolean allSolved;
    int computations;
    if (alreadySolved) {
      // Each requested size is capped by the container's I() or H() value, and is only applied,
      // followed by S1(), when it differs from the current size.
      int widthRequired = Math.min(layout.I(), widthSize);
      int heightRequired = Math.min(layout.H(), heightSize);
      if (widthMode == 1073741824) {
        if (layout.Y() != widthRequired) {
          layout.p1(widthRequired);
          layout.S1();
        }
      }
      if (heightMode == 1073741824) {
        if (layout.z() != heightRequired) {
          layout.Q0(heightRequired);
          layout.S1();
        }
      }
      // computations counts the EXACTLY dimensions that were solved directly. Example: width
      // EXACTLY and height not runs L1 plus M1 for index 0 and gives computations = 1, so the full
      // measure below still runs; only allSolved together with computations = 2 skips it.
      if (widthMode == 1073741824 && heightMode == 1073741824) {
        allSolved = layout.K1(fitTo);
        computations = 2;
      } else {
        allSolved = layout.L1(fitTo);
        if (widthMode == 1073741824) {
          allSolved &= layout.M1(fitTo, 0);
          computations = 1;
        } else {
          computations = 0;
        }
        if (heightMode == 1073741824) {
          allSolved &= layout.M1(fitTo, 1);
          computations++;
        }
      }
      if (allSolved) {
        layout.u1(widthMode == 1073741824, heightMode == 1073741824);
      }
    } else {
      allSolved = false;
      computations = 0;
    }

    if (!allSolved || computations != 2) {
      // The value read from P1() is kept so that c2 can hand it back after the passes.
      int optimizations = layout.P1();
      if (childCount > 0) {
        measureChildren(layout);
      }
      // Must run after measureChildren and before the first pass, so that the list is current when
      // its size is read.
      collectMatchConstraintWidgets(layout);

      int numMatchConstraintsWidgets = mVariableDimensionsWidgets.size();

      if (childCount > 0) {
        layoutContainer(layout, "First pass", 0, paddingWidth, paddingHeight);
      }

      if (numMatchConstraintsWidgets > 0) {
        boolean containerWrap = layout.C()
                == ConstraintWidget.DimensionBehaviour.WRAP_CONTENT;
        boolean containerWrapHeight = layout.V()
                == ConstraintWidget.DimensionBehaviour.WRAP_CONTENT;
        int minWidth = Math.max(layout.Y(), constraintWidgetContainer.K());
        int minHeight = Math.max(layout.z(), constraintWidgetContainer.J());
        boolean needSolverPass = false;
        // This is the same list as the field, not a copy; nothing below adds to it or removes from
        // it.
        ArrayList<ConstraintWidget> copy = this.mVariableDimensionsWidgets;
        // i_2 widgets are measured here once with STRATEGY_FIRST before the rounds below, which
        // skip them; their K1() result can also force a solver pass.
        for (int i = 0; i < numMatchConstraintsWidgets; i++) {
          ConstraintWidget widget = copy.get(i);
          if (widget instanceof androidx.constraintlayout.core.widgets.i_2) {
            int prew = widget.Y();
            int preh = widget.z();
            needSolverPass |= measureWidget(measurer, widget, MeasureResult.STRATEGY_FIRST);
            int nextw = widget.Y();
            int nexth = widget.z();
            // A changed size is applied and forces a pass. When the container wraps content,
            // minWidth grows to O() plus the RIGHT anchor's f() value if O() already exceeds it;
            // the height branch does the same with t() and BOTTOM.
            if (nextw != prew) {
              widget.p1(nextw);
              if (containerWrap && widget.O() > minWidth) {
                int w = widget.O() + widget.q(ConstraintAnchor.Type.RIGHT).f();
                minWidth = Math.max(minWidth, w);
              }
              needSolverPass = true;
            }
            if (nexth != preh) {
              widget.Q0(nexth);
              if (containerWrapHeight && widget.t() > minHeight) {
                int h = widget.t() + widget.q(ConstraintAnchor.Type.BOTTOM).f();
                minHeight = Math.max(minHeight, h);
              }
              needSolverPass = true;
            }
            needSolverPass |=
                    ((androidx.constraintlayout.core.widgets.i_2) widget).K1();
          }
        }

        // At most two rounds: round 0 measures with STRATEGY_FIRST and round 1 with
        // STRATEGY_SECOND, and each round is followed by an intermediate pass numbered j + 1 only
        // if something changed.
        int maxIterations = 2;
        for (int j = 0; j < maxIterations; j++) {
          for (int i = 0; i < numMatchConstraintsWidgets; i++) {
            ConstraintWidget widget = copy.get(i);
            // Skipped here: helpers that are not i_2, f_2 widgets, widgets whose X() is 8, widgets
            // whose two runs are both resolved when the direct-solve path ran, and i_2 widgets
            // already measured above.
            if ((widget instanceof HelperWidget)
                    && !(widget instanceof androidx.constraintlayout.core.widgets.i_2)) {
              continue;
            }
            if ((widget instanceof f_2)) {
              continue;
            }
            if (widget.X() == 8) {
              continue;
            }
            if (alreadySolved) {
              WidgetRun horizontalRun = widget.e;
              WidgetRun verticalRun = widget.f;
              if (horizontalRun.e.j && verticalRun.e.j) {
                continue;
              }
            }

            if ((widget instanceof androidx.constraintlayout.core.widgets.i_2)) {
              continue; // handled in the loop above
            }
            int prew = widget.Y();
            int preh = widget.z();
            // The baseline is read before measuring, so a widget with b0() true forces a pass when
            // its baseline moves even if its size stays the same.
            int baseline = widget.r();
            int measureStrategy = MeasureResult.STRATEGY_FIRST;
            if (j == 1) {
              measureStrategy = MeasureResult.STRATEGY_SECOND;
            }
            boolean solverPass = measureWidget(measurer, widget, measureStrategy);
            needSolverPass |= solverPass;
            int nextw = widget.Y();
            int nexth = widget.z();
            if (nextw != prew) {
              widget.p1(nextw);
              if (containerWrap && widget.O() > minWidth) {
                int w = widget.O() + widget.q(ConstraintAnchor.Type.RIGHT).f();
                minWidth = Math.max(minWidth, w);
              }
              needSolverPass = true;
            }
            if (nexth != preh) {
              widget.Q0(nexth);
              if (containerWrapHeight && widget.t() > minHeight) {
                int h = widget.t() + widget.q(ConstraintAnchor.Type.BOTTOM).f();
                minHeight = Math.max(minHeight, h);
              }
              needSolverPass = true;
            }
            if (widget.b0()) {
              int currentBaseline = widget.r();
              if (baseline != currentBaseline) {
                needSolverPass = true;
              }
            }
          }

          // Example: sizes change in round 0, so pass 1 runs and the flag is cleared; if nothing
          // changes in round 1, the loop breaks without a pass 2.
          if (needSolverPass) {
            layoutContainer(layout, "intermediate pass", j + 1, paddingWidth, paddingHeight);
            needSolverPass = false;
          } else {
            break;
          }
        }
      }
      layout.c2(optimizations);
    }
    return 0;
  }

  /**
   * Clears and refills mVariableDimensionsWidgets, in child order, with every child that has a
   * MATCH_CONSTRAINT side on either axis, then calls S1() on the container.
   */
  public void collectMatchConstraintWidgets(d_2 layout) {
    mVariableDimensionsWidgets.clear();

    int widgetsCount = layout.V0.size();
    for (int i = 0; i < widgetsCount; i++) {
      ConstraintWidget widget = layout.V0.get(i);
      ConstraintWidget.DimensionBehaviour horizontalBehavior = widget.C();
      ConstraintWidget.DimensionBehaviour verticalBehavior = widget.V();

      if ((horizontalBehavior == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT)
              || (verticalBehavior == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT)) {
        mVariableDimensionsWidgets.add(widget);
      }
    }
    layout.S1();
  }
}

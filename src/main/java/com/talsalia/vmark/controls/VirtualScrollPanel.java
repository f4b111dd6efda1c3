/*
 * A scrollable thumbnail grid that shows an ItemList through a ThumbGridLayout and scrolls with a
 * vertical JScrollBar and the mouse wheel. Hovering animates the cell under the pointer toward 1
 * and the other visible cells back to 0. A click selects an item and passes its value to the
 * registered ValueListeners. The panel is the item list's listener, so the list's open, close,
 * select and refresh callbacks repaint it, limit loading or scroll it. adjustScrollBar() marks a
 * pending scroll, and layout() completes it once the panel has a real height. As an ItemFilter,
 * the panel accepts only values that sit in the visible cells.
 */
package com.talsalia.vmark.controls;

import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Vector;

import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;

import com.talsalia.vmark.Notifier;

public class VirtualScrollPanel<T> extends JComponent implements HierarchyListener, MouseListener, MouseMotionListener, MouseWheelListener, ChooserListener, ItemFilter<T> {
   /**
    * Vector keeps listeners in registration order, and notifications go out in that order.
    */
   private final Vector<ValueListener<T>> listeners = new Vector<>();
   private ThumbGridLayout listLayout;
   public final ItemList<T> items;
   public final AbstractImageLoader<T> dataSource;
   /**
    * The three flags cascade: enabling keepSelection enables clicks, and enabling clicks enables
    * hover.
    */
   private boolean hoverEnabled;
   private boolean clickEnabled;
   private boolean keepSelection;
   /**
    * Set true as the last step of the constructor; setInitialized(false) changes the selection
    * behaviour.
    */
   private boolean initialized;
   /**
    * getInsets() returns this object itself, so changing the returned Insets changes the panel's
    * padding.
    */
   private Insets padding;
   /**
    * True while a scroll to the selected item still waits for a layout with real sizes.
    */
   private boolean pendingLayout;
   public final JScrollBar scrollBar;
   /** Number of pictures the cells are shown for (numbering tags in previews). */
   public final DefaultBoundedRangeModel sizeModel = new DefaultBoundedRangeModel(10, 0, 0, Integer.MAX_VALUE);
   private static Notifier[] checkpoint;

   static {
      if (getCheckpoint() != null) {
         setCheckpoint(new Notifier[3]);
      }

   }

   /**
    * The order matters: the scroll bar's change listener reads listLayout, so the layout is
    * installed before the scroll bar is created.
    */
   public VirtualScrollPanel(final AbstractImageLoader<T> dataSource) {
      this.padding = new Insets(0, 0, 0, 0);
      this.pendingLayout = false;
      this.dataSource = dataSource;
      // createModel is called from the constructor, so an override runs before the subclass's own
      // fields are initialized.
      this.items = this.createModel(dataSource);
      this.items.listener = this;
      this.setLayout(new ThumbGridLayout(this));
      // getScrollUI() casts the current UI, so any UI set here must be a CircleListUI.
      this.setScrollUI(new CircleListUI());
      this.addHierarchyListener(this);
      this.addMouseListener(this);
      this.addMouseMotionListener(this);
      this.addMouseWheelListener(this);
      // Every change to its model is forwarded to the layout's scroll value.
      this.scrollBar = new JScrollBar(JScrollBar.VERTICAL);
      this.scrollBar.getModel().addChangeListener((e) -> {
         this.listLayout.setScrollValue(this.scrollBar.getValue());
      });
      this.add(this.scrollBar);
      this.initialized = true;
   }

   public CircleListUI getScrollUI() {
      return (CircleListUI)this.ui;
   }

   public void setScrollUI(final CircleListUI ui) {
      super.setUI(ui);
   }

   @Override
   public ThumbGridLayout getLayout() {
      return this.listLayout;
   }

   @Override
   public void setLayout(final LayoutManager mgr) {
      // Any manager that is not a ThumbGridLayout fails the cast with ClassCastException.
      this.listLayout = (ThumbGridLayout)mgr;
      super.setLayout(mgr);
   }

   @Override
   public Insets getInsets() {
      return this.padding;
   }

   @Override
   public Insets getInsets(final Insets insets) {
      // Fills the caller's object instead of returning padding, so the argument must not be null.
      insets.set(this.padding.top, this.padding.left, this.padding.bottom, this.padding.right);
      return insets;
   }

   public void insertItem(final int index, final T value) {
      this.items.insertItem(index, value);
   }

   public void removeItem(final int index) {
      this.items.removeItem(index);
   }

   public void clearItems() {
      this.items.clear();
   }

   public void setHoverEnabled(final boolean hoverEnabled) {
      if (this.hoverEnabled != hoverEnabled) {
         this.hoverEnabled = hoverEnabled;
         // -1 matches no cell index, so every visible cell animates back to 0.
         if (!hoverEnabled) {
            this.resetExcept(-1);
         }
      }

   }

   public void setClickEnabled(final boolean clickEnabled) {
      if (this.clickEnabled != clickEnabled) {
         this.clickEnabled = clickEnabled;
         // Disabling clicks leaves hover as it was.
         if (clickEnabled) {
            this.setHoverEnabled(true);
         }
      }

   }

   public void setKeepSelection(final boolean keepSelection) {
      if (this.keepSelection != keepSelection) {
         this.keepSelection = keepSelection;
         if (keepSelection) {
            this.setClickEnabled(true);
         }
      }

   }

   public void setInitialized(final boolean initialized) {
      if (this.initialized != initialized) {
         this.initialized = initialized;
         // Turning initialized off switches on keepSelection, and with it clicks and hover, and
         // selects the first item if there is one. Turning it back on changes nothing else.
         if (!initialized) {
            this.setKeepSelection(true);
            if (this.items.size() > 0) {
               this.items.setSelectedIndex(0);
            }
         }
      }

   }

   public int getSelectedIndex() {
      return this.items.getSelectedIndex();
   }

   public void addListener(final ValueListener<T> l) {
      // Rejecting null here keeps the notification loops from calling a null listener.
      if (l == null) {
         throw new NullPointerException("l");
      } else {
         this.listeners.add(l);
      }
   }

   public void clearListeners() {
      this.listeners.clear();
   }

   @Override
   public void onOpen() {
      this.invalidate();
      this.repaint();
   }

   @Override
   public void onClose() {
      this.invalidate();
      this.repaint();
   }

   @Override
   public void onSelect(final int index) {
      // Only a visible cell is repainted, and only within its own bounds.
      if (index >= this.listLayout.getIndexOfFirstVisibleCell() && index <= this.listLayout.getIndexOfLastVisibleCell()) {
         final Rectangle bounds = this.listLayout.getCellBounds(index);
         this.repaint(bounds.x, bounds.y, bounds.width, bounds.height);
      }

      // Example: with cells 10 to 29 visible, visibleCount is 20 and maxCnt is 400. Once 400 items
      // are loaded, ensureLoaded(10, 29, 200) is called.
      final int visibleCount = this.listLayout.getIndexOfLastVisibleCell() - this.listLayout.getIndexOfFirstVisibleCell() + 1;
      final int maxCnt = visibleCount * 20;
      if (visibleCount > 0 && this.items.getLoadedCount() >= maxCnt) {
         this.items.ensureLoaded(this.listLayout.getIndexOfFirstVisibleCell(), this.listLayout.getIndexOfLastVisibleCell(), visibleCount * 10);
      }

   }

   @Override
   public void onRefresh() {
      // Scrolls to the selection first, then tells listeners onCleared, then repaints.
      this.adjustScrollBar();
      this.notifyReset();
      this.repaint();
   }

   @Override
   @Deprecated
   public void layout() {
      // super.layout() runs first so the cell positions read below are current.
      super.layout();
      final Notifier[] p = getCheckpoint();
      if (this.pendingLayout && this.listLayout.getIndexOfFirstVisibleCell() >= 0 && this.listLayout.getIndexOfLastVisibleCell() >= 0) {
         final int selected = this.items.getSelectedIndex();
         if (selected >= 0) {
            // wait for a layout with a real height before scrolling (a panel not shown yet has none)
            if (this.listLayout.getTotalHeight() <= 0 || this.getHeight() <= 0) {
               return;
            }

            // Clearing the flag only after a successful scroll lets later layouts retry while the
            // height is still zero.
            this.scrollToItem(selected);
            this.pendingLayout = false;
            if (p == null) {
               return;
            }
         }

         // A pending scroll with no selected item is simply dropped.
         this.pendingLayout = false;
      }

   }

   public void adjustScrollBar() {
      final int selected = this.items.getSelectedIndex();
      // With no selection (-1) nothing is scheduled or scrolled.
      if (selected >= 0) {
         // scrolled again at the next layout, once the panel has its real size
         this.pendingLayout = true;
         if (this.listLayout.getTotalHeight() == 0) {
            // Forces a layout pass so that cell bounds exist before they are measured.
            this.doLayout();
         }

         this.scrollToItem(selected);
      }

   }

   protected void scrollToItem(final int selected) {
      // This guard also prevents a division by zero in the row calculation below.
      if (this.listLayout.getNumberOfCellsInARow() != 0) {
         final Rectangle bounds = this.listLayout.getCellBounds(selected);
         // Scrolls only when the cell has no height or is not fully inside the panel. Example:
         // with 4 cells per row and 120-pixel rows, item 9 is in row 2, so the scroll value
         // becomes 240.
         if (bounds.height <= 0 || bounds.y < 0 || bounds.y + bounds.height >= this.getHeight()) {
            final int rownum = selected / this.listLayout.getNumberOfCellsInARow();
            final int dy = rownum * this.listLayout.getRowHeight();
            this.listLayout.setScrollValue(dy);
         }

      }
   }

   @Override
   public void mouseClicked(final MouseEvent e) {
   }

   @Override
   public void mousePressed(final MouseEvent e) {
      if (this.clickEnabled) {
         final int index = this.listLayout.getCellFromPt(e.getPoint());
         if (index >= 0) {
            final ImageModel item = this.items.getItem(index);
            // The pressed cell's progress is set to -1, which differs from the 0 and 1 targets
            // used by hover.
            item.setProgress(-1.0F);
         }
      }

   }

   @Override
   public void mouseReleased(final MouseEvent e) {
      final Notifier[] p = getCheckpoint();
      if (this.clickEnabled) {
         final int index = this.listLayout.getCellFromPt(e.getPoint());
         if (index >= 0) {
            final ImageModel img = this.items.getItem(index);
            // On release over a cell, that cell animates to 1, is kept as the selection if
            // keepSelection is on, and its value goes to the listeners.
            img.animateTo(1.0F);
            if (this.keepSelection) {
               this.items.setSelectedIndex(index);
            }

            this.notifyItemSelected(index);
            if (p == null) {
               return;
            }
         }

         if (this.keepSelection && this.initialized) {
            this.items.setSelectedIndex(-1);
         }

         this.resetExcept(-1);
      }
   }

   @Override
   public void mouseEntered(final MouseEvent e) {
   }

   @Override
   public void mouseExited(final MouseEvent e) {
      // Leaving the panel resets every visible cell, so no hover highlight is left behind.
      this.resetExcept(-1);
   }

   @Override
   public void mouseDragged(final MouseEvent e) {
   }

   @Override
   public void mouseMoved(final MouseEvent e) {
      this.handleHover(e.getPoint());
   }

   @Override
   public void mouseWheelMoved(final MouseWheelEvent e) {
      // Block scrolling is ignored.
      if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
         // Example: a rotation of 1 with a scroll amount of 3 scrolls 150 pixels down, and a
         // negative rotation scrolls up.
         final int delta = 50 * e.getWheelRotation() * e.getScrollAmount();
         this.listLayout.setScrollValue(this.listLayout.getScrollValue() + delta);
         // The content moved under a pointer that did not move, so hover is recomputed from the
         // pointer's current position in panel coordinates.
         final Point pt = MouseInfo.getPointerInfo().getLocation();
         SwingUtilities.convertPointFromScreen(pt, this);
         this.handleHover(pt);
      }

   }

   @Override
   public void hierarchyChanged(final HierarchyEvent e) {
      this.checkDisplayable();
   }

   @Override
   public boolean accepts(final T imgsrc) {
      // An empty list accepts nothing; otherwise the value's index must fall within the visible
      // range.
      if (this.items.size() == 0) {
         return false;
      } else {
         final int index = this.items.indexOfValue(imgsrc);
         return index < this.listLayout.getIndexOfFirstVisibleCell() ? false : index <= this.listLayout.getIndexOfLastVisibleCell();
      }
   }

   @Override
   public int getOrder() {
      // The current cell width is used as this filter's order value.
      return this.listLayout.getCellWidth();
   }

   protected ItemList<T> createModel(final AbstractImageLoader<T> dataSource) {
      return new ItemList<>(dataSource);
   }

   /**
    * Once the panel is no longer displayable, queued loader work is dropped rather than left
    * waiting.
    */
   void checkDisplayable() {
      // This runs on every hierarchy change, but acts only when the panel has lost displayability
      // and the loader has queued work.
      if (!this.isDisplayable() && this.dataSource != null) {
         if (!this.dataSource.hasPendingWork()) {
            return;
         }

         this.dataSource.clearQueue();
      }

   }

   void handleHover(final Point pt) {
      if (this.hoverEnabled) {
         // A pointer outside every cell gives -1, and then all visible cells are reset.
         final int index = this.listLayout.getCellFromPt(pt);
         if (index >= 0) {
            final ImageModel item = this.items.getItem(index);
            item.animateTo(1.0F);
         }

         this.resetExcept(index);
      }
   }

   void resetExcept(final int exception) {
      final Notifier[] p = getCheckpoint();
      // Only cells in the visible range are touched, and cells already at progress 0 are skipped.
      if (this.items.size() != 0) {
         for(int i = this.listLayout.getIndexOfFirstVisibleCell(); i <= this.listLayout.getIndexOfLastVisibleCell(); ++i) {
            if (i != exception || p != null) {
               final ImageModel item = this.items.getItem(i);
               if (item.getProgress() != 0.0F || p != null) {
                  item.animateTo(0.0F);
               }
            }

            if (p != null) {
               return;
            }
         }

      }
   }

   protected void notifyItemSelected(final int selected) {
      final Notifier[] p = getCheckpoint();
      // The value is looked up once and then passed to each listener.
      final T v = this.items.getItem(selected).getValue();

      for(final ValueListener<T> l : this.listeners) {
         l.onValue(v);
         if (p != null) {
            return;
         }
      }

   }

   protected void notifyReset() {
      final Notifier[] p = getCheckpoint();

      for(final ValueListener<T> l : this.listeners) {
         l.onCleared();
         if (p != null) {
            return;
         }
      }

   }

   public static void setCheckpoint(final Notifier[] v) {
      checkpoint = v;
   }

   public static Notifier[] getCheckpoint() {
      return checkpoint;
   }
}

/*
 * Builds a transparent Swing panel that lists a fixed set of icon thumbnails and a close-styled
 * button, and passes the user's choice on to a LogoChooserListener. Selection events from the
 * thumbnail list go to logoChosen when an icon is chosen and to closeLogoChooser otherwise. The
 * companion initializer fills labels, a table of layout constraints and a message text. It runs
 * when the class loads, before any instance init reads the table.
 */
package com.talsalia.vmark.controls

import com.talsalia.vmark.CloseButtonUI
import com.talsalia.vmark.Notifier
import com.talsalia.vmark.util.AwesomeIcon
import net.miginfocom.swing.MigLayout
import javax.swing.JButton
import javax.swing.JComponent

/**
 * The listener is the only place results leave this panel; the panel itself keeps no selection
 * state.
 */
class IconChooserPanel(private val handler: LogoChooserListener) : JComponent() {
    /**
     * Internal, so other code in the module can reach the list directly.
     */
    internal val thumbList = IconThumbList()

    init {
        isOpaque = false
        // labels must already be filled here, which holds because the companion init ran on class
        // load.
        layout = MigLayout(labels[6] + UiConstants.paddingSpec)
        // One callback serves both outcomes: event.chosen picks between passing the thumbnail on
        // and closing the chooser.
        thumbList.setItemSelectionHandler(object : ThumbSelectionHandler {
            override fun handle(event: ThumbSelectionEvent) {
                if (event.chosen) {
                    handler.logoChosen(event.thumb)
                } else {
                    handler.closeLogoChooser()
                }
            }
        })

        // add the base icons

        // film
        thumbList.addIcon(AwesomeIcon.Camera.getValue())
        // Thumbnails appear in the order they are added, so reordering these calls reorders the
        // grid.
        thumbList.addIcon(AwesomeIcon.RetroCamera.getValue())
        thumbList.addIcon(AwesomeIcon.VideoCamera.getValue())
        thumbList.addIcon(AwesomeIcon.Film.getValue())
        thumbList.addIcon(AwesomeIcon.Photo.getValue())
        thumbList.addIcon(AwesomeIcon.Printer.getValue())

        // Food
        thumbList.addIcon(AwesomeIcon.Cake.getValue())
        thumbList.addIcon(AwesomeIcon.Coffee.getValue())
        thumbList.addIcon(AwesomeIcon.Glass.getValue())
        thumbList.addIcon(AwesomeIcon.Cutlery.getValue())

        // Business
        thumbList.addIcon(AwesomeIcon.Signal.getValue())
        thumbList.addIcon(AwesomeIcon.AreaChart.getValue())
        thumbList.addIcon(AwesomeIcon.PieChart.getValue())
        thumbList.addIcon(AwesomeIcon.Bank.getValue())
        thumbList.addIcon(AwesomeIcon.Legal.getValue())
        thumbList.addIcon(AwesomeIcon.Mortarboard.getValue())

        // Everyday
        thumbList.addIcon(AwesomeIcon.Home.getValue())
        thumbList.addIcon(AwesomeIcon.Hotel.getValue())

        // Music
        thumbList.addIcon(AwesomeIcon.Headphones.getValue())
        thumbList.addIcon(AwesomeIcon.Music.getValue())

        // Travel
        thumbList.addIcon(AwesomeIcon.Car.getValue())
        thumbList.addIcon(AwesomeIcon.Bus.getValue())
        thumbList.addIcon(AwesomeIcon.Bicycle.getValue())
        thumbList.addIcon(AwesomeIcon.Motorcycle.getValue())
        thumbList.addIcon(AwesomeIcon.Truck.getValue())
        thumbList.addIcon(AwesomeIcon.Plane.getValue())
        thumbList.addIcon(AwesomeIcon.Road.getValue())
        thumbList.addIcon(AwesomeIcon.Rocket.getValue())
        thumbList.addIcon(AwesomeIcon.Subway.getValue())
        // The result is read only by the null check at the end of init, after the panel is fully
        // built.
        val notifiers = UiConstants.getItems()
        thumbList.addIcon(AwesomeIcon.Train.getValue())

        // Misc
        thumbList.addIcon(AwesomeIcon.Heart.getValue())
        thumbList.addIcon(AwesomeIcon.Star.getValue())
        thumbList.addIcon(AwesomeIcon.Clock.getValue())
        thumbList.addIcon(AwesomeIcon.User.getValue())
        thumbList.addIcon(AwesomeIcon.Magic.getValue())
        thumbList.addIcon(AwesomeIcon.Warning.getValue())
        thumbList.addIcon(AwesomeIcon.Tag.getValue())
        thumbList.addIcon(AwesomeIcon.Tags.getValue())
        thumbList.addIcon(AwesomeIcon.Book.getValue())
        thumbList.addIcon(AwesomeIcon.Bookmark.getValue())
        thumbList.addIcon(AwesomeIcon.Pencil.getValue())
        thumbList.addIcon(AwesomeIcon.MapMarker.getValue())
        thumbList.addIcon(AwesomeIcon.Tint.getValue())
        thumbList.addIcon(AwesomeIcon.Ban.getValue())
        thumbList.addIcon(AwesomeIcon.Bath.getValue())
        thumbList.addIcon(AwesomeIcon.Snowflake.getValue())
        thumbList.addIcon(AwesomeIcon.Anchor.getValue())
        thumbList.addIcon(AwesomeIcon.Bell.getValue())
        thumbList.addIcon(AwesomeIcon.Lightbulb.getValue())
        thumbList.addIcon(AwesomeIcon.Paperplane.getValue())
        thumbList.addIcon(AwesomeIcon.Money.getValue())
        thumbList.addIcon(AwesomeIcon.Magnet.getValue())
        thumbList.addIcon(AwesomeIcon.Recycle.getValue())
        thumbList.addIcon(AwesomeIcon.SoccerBall.getValue())
        thumbList.addIcon(AwesomeIcon.Thumb.getValue())
        thumbList.addIcon(AwesomeIcon.Support.getValue())
        thumbList.addIcon(AwesomeIcon.PaintBrush.getValue())
        thumbList.addIcon(AwesomeIcon.Bolt.getValue())
        thumbList.addIcon(AwesomeIcon.Bomb.getValue())
        thumbList.addIcon(AwesomeIcon.Asterisk.getValue())

        // Constraint text for the list comes from the decoded table, so a change to labels changes
        // the layout.
        add(thumbList, labels[2])

        // The action gets this panel so it can act on it when the button is pressed.
        val button: JButton = JButton(ResetSelectionAction(this))

        button.setUI(CloseButtonUI())

        // Three label entries, each followed by UiConstants.rowHeight, then a trailing '!', which
        // appends as a Char to the String.
        add(button, labels[5] + UiConstants.rowHeight + labels[4] + UiConstants.rowHeight + labels[0] + UiConstants.rowHeight + '!')

        // In Swing the child at z-order 0 is painted last. This keeps the button drawn above the
        // thumbnail list where they overlap.
        setComponentZOrder(button, 0)

        // A null from getItems only shows a notice; construction still completes.
        if (notifiers == null) {
            Notifier.show(labels[1])
        }
    }

    companion object {
        /**
         * Seven entries, written once in the initializer below and never reassigned.
         */
        private val labels: Array<String?>

        // Decodes the packed string table: two blobs of length-prefixed chunks, each XOR-masked
        init {
            // count moves on by one per chunk, so the chunks in both blobs together must not
            // exceed seven.
            val decoded = arrayOfNulls<String>(7)
            var count = 0
            var blob = "\u00b1\u008d+\u001c}"
            var length = blob.length
            var chunkLength = 5
            // Starts at -1 because each pass increments first. After a chunk, index sits on the
            // next chunk's length character, and the increment steps past it.
            var index = -1
            var key = 207
            var secondBlob = false
            while (true) {
                index++
                val chars = blob.substring(index, index + chunkLength).toCharArray()
                for (j in chars.indices) {
                    // The mask repeats every seven characters and is combined with the blob's key.
                    // XOR undoes itself, so the same step both encodes and decodes.
                    val mask = when (j % 7) {
                        0 -> 95
                        1 -> 110
                        2 -> 196
                        3 -> 187
                        4 -> 146
                        5 -> 39
                        else -> 129
                    }
                    chars[j] = (chars[j].code xor (key xor mask)).toChar()
                }
                decoded[count++] = String(chars).intern()
                // Example: the first blob has five characters and chunkLength 5, so one chunk
                // reads 0..5, index becomes 5, and the loop moves to the second blob.
                index += chunkLength
                if (index < length) {
                    chunkLength = blob[index].code
                    continue
                }
                // Ends only after the second blob is used up; the first pass falls through to load
                // it.
                if (secondBlob) {
                    break
                }
                // The second blob has its own starting chunk length and key, and the loop restarts
                // with index at -1.
                blob = "\u00bd\u00a6\u0000~\u0019\u00efB\u009b\u00aa\u001cuK\u00acC\u009a\u00b1\u000awK\u00e5^\u008d\u00e4\u0004\u0093\u00b7\u0000g\u0005\u009d\u00a6\u0000~J\u0006\u00d4\u00f5C0N\u00ac\u0011\u0084\u00aa\u001c0Z\u00e3D\u0080\u00a4\u0006~\u005c\u00fe\u0004\u008c\u00f7B\u000d\u0092\u00ac\u0003|\u0015\u00acC\u009a\u00b6\u000adJ\u00ac"
                length = blob.length
                chunkLength = 23
                index = -1
                key = 171
                secondBlob = true
            }
            labels = decoded
        }
    }
}

/*
 * Calls each StringHelper method once under Robolectric and checks that the returned string
 * matches the text built by hand from the same parts. The parts include a view's and a fragment's
 * toString and an XML pull parser's position description.
 */
package app.text

import android.util.Xml
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.StringReader

@RunWith(RobolectricTestRunner::class)
class StringHelperTest {
    @Test
    fun eachHelperReturnsTheTextItBuilds() {
        val view = RecyclerView(RuntimeEnvironment.getApplication())
        assertEquals("view: $view", StringHelper.appendViewText(view, StringBuilder("view: ")))
        val fragment = Fragment()
        assertEquals("<$fragment>", StringHelper.concatWithObject("<", fragment, ">"))
        assertEquals("ab", StringHelper.concat("a", "b"))
        assertEquals("abc", StringHelper.concat3("a", "b", "c"))
        assertEquals("x!", StringHelper.newBuilder("x").append('!').toString())
        // next() moves the parser onto the a element, so positionDescription describes a real
        // position.
        val parser = Xml.newPullParser().apply { setInput(StringReader("<a/>")); next() }
        assertEquals("at ${parser.positionDescription}.", StringHelper.appendParserPosition(parser, StringBuilder("at "), "."))
        // The float result is compared with zero tolerance, so it must be exactly 11.
        assertEquals(11f, StringHelper.scaleAndOffset(5f, 1f, 2f, 3f), 0f)
    }
}

/*
 * Shows a three-slide intro pager built from IntroModel entries. In non-English languages the list
 * is reversed and the pager opens at its end, so the slides read right to left. A page-change
 * listener keeps the indicator dots, indicatorPosition and the Next label in step with the pager.
 * Skip, or Next on the last slide, records that the intro was shown and opens HomeActivity in a
 * fresh task, while Login and SignUp open LoginActivity. initializeFields must run after
 * setContentView because it reaches the layout's views.
 */
package com.lanrevan.myathath.intro

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView

import androidx.viewpager.widget.ViewPager

import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.BaseActivity
import com.lanrevan.myathath.helper.Constants
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.home.activity.HomeActivity
import com.lanrevan.myathath.login.activity.LoginActivity
import kotlinx.android.synthetic.main.activity_intro.*

class IntroSliderActivity : BaseActivity() {

    // The order of this list is the page order. initializeFields may reverse it once before the
    // adapter gets it.
    private val arrListBanners: ArrayList<IntroModel> = ArrayList()
    private var hasEnd = false
    // Index of the page on screen, which mirrors the pager. onPageSelected sets it, and so does
    // the Next click before it moves the pager. It starts at 0, or at 2 in reversed order.
    var indicatorPosition = 0
    // Index of the last slide: 2, or 0 when the slides are reversed for right-to-left reading.
    private var lastPosition = 2

    // Assigned in initializeFields and used only after that.
    private lateinit var bannerAdapter: IntroSliderAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Android requires window features to be requested before setContentView, and it throws if
        // this call comes later.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_intro)
        initializeToolbar()
        initializeFields()
        setFonts()
        onClickListeners()
    }


    private fun initializeFields() {
        arrListBanners.add(
            IntroModel(
                1,
                getString(R.string.intro_title1),
                getString(R.string.intro_sub_title1),
                R.drawable.intro1
            )
        )
        arrListBanners.add(
            IntroModel(
                2,
                getString(R.string.intro_title2),
                getString(R.string.intro_sub_title2),
                R.drawable.intro2
            ))
        arrListBanners.add(
            IntroModel(
                3,
                getString(R.string.intro_title3),
                "",
                R.drawable.intro3
            ))

        // Non-English languages show the slides in reverse order, starting at the last one
        if(!Global.isEnglishLanguage(this@IntroSliderActivity))
        {
            arrListBanners.reverse()
            // With three slides this gives 2, so the pager opens on index 2, which after reversal
            // holds the first slide in reading order.
            indicatorPosition = arrListBanners.size-1
            lastPosition = 0
        }
        bannerAdapter = IntroSliderAdapter(this@IntroSliderActivity, arrListBanners)
        bannerViewPager.adapter = bannerAdapter
        bannerViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) { }

            override fun onPageSelected(position: Int) {
                // The dots were added in the same index order as the pager pages, so exactly one
                // dot, the one whose index matches the page, ends up selected.
                for (i in 0 until linViewPagerIndicator.childCount) {
                    val v = linViewPagerIndicator
                        .getChildAt(i)
                        .findViewById(R.id.imgBtnIndicator) as ImageView
                    v.isSelected = position == i
                }
                indicatorPosition = position
                // On the last slide, Next becomes the start-shopping button and hasEnd is set.
                if(position==lastPosition)
                {
                    txtNext.text=getString(R.string.start_shopping_now)
                    hasEnd=true
                }
                else
                {
                    txtNext.text=getString(R.string.next)
                    hasEnd=false
                }
            }

            override fun onPageScrollStateChanged(state: Int) { }
        })

        // Clearing first keeps the number of dots equal to the number of slides. With one slide or
        // none, no dots are added and the row is hidden below.
        linViewPagerIndicator.removeAllViews()
        if (arrListBanners.isNotEmpty() && arrListBanners.size > 1) {
            for (i in 0 until (arrListBanners.size)) {
                val v = LayoutInflater.from(this).inflate(
                    R.layout
                        .viewpager_intro_indicator, null
                )
                val imgBtnIndicator = v.findViewById<ImageButton>(R.id.imgBtnIndicator)
                // Dot 0 is marked at the start, before the pager is moved to its starting page.
                if (i == 0) imgBtnIndicator.isSelected = true
                linViewPagerIndicator.addView(v)
            }
        }
        linViewPagerIndicator.visibility = if (arrListBanners.size > 1) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // Opens on index 0 in English and on index 2 otherwise.
        bannerViewPager.currentItem = indicatorPosition
    }

    private fun setFonts()
    {
        txtSkip.typeface = Global.getFontButton()
        txtLogin.typeface = Global.getFontButton()
        txtNext.typeface =  Global.getFontButton()
        txtSignUp.typeface = Global.getFontButton()
    }

    private fun onClickListeners()
    {
        txtSkip.setOnClickListener {
            redirectToHome()
        }

        txtNext.setOnClickListener {
            // On the last slide, Next leaves the intro just as Skip does. On other pages it moves
            // one slide on in reading order.
            if(indicatorPosition==lastPosition)
            {
                redirectToHome()
            }else{
                // In English, 0 goes to 1 and then to 2. In reversed order, 2 goes to 1 and then
                // to 0. Setting currentItem lets the page listener update the dots and the button
                // label.
                indicatorPosition += if (lastPosition == 2) 1 else -1
                bannerViewPager.currentItem = indicatorPosition
            }
        }

        txtLogin.setOnClickListener {
            val i = Intent(this@IntroSliderActivity, LoginActivity::class.java)
            // The extra is "no" for login here and "yes" for sign-up below, and both open the same
            // activity.
            i.putExtra("isRegister","no")
            startActivity(i)
        }

        txtSignUp.setOnClickListener {
            val i = Intent(this@IntroSliderActivity, LoginActivity::class.java)
            i.putExtra("isRegister","yes")
            startActivity(i)
        }
    }

    private fun redirectToHome(){
        // Stores "yes" under the welcome-shown key before leaving the intro.
        Global.saveStringInSharedPref(this,Constants.PREFS_IS_WELCOME_SHOWN,"yes")
        val mIntent = Intent(this@IntroSliderActivity, HomeActivity::class.java)
        // CLEAR_TASK with NEW_TASK empties the current task, so Back from Home cannot return to
        // the intro. finish() also ends this activity.
        mIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(mIntent)
        finish()
    }

    private fun initializeToolbar() { }
}

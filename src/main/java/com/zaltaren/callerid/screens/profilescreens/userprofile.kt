/*
 * Builds the profile tab and the profile editor as Compose screens. Both read the same
 * SharedPreferences file, "AuthPrefs", and the same stored profile photo through
 * ImageStorageHelper. ProfileScreen shows a user card and grouped settings rows that open other
 * screens by route string. EditProfileScreen holds the name, email and phone in local state and
 * writes them back only when Save is pressed. A picked photo, however, is downsampled and saved as
 * soon as it is chosen. SettingsSection, SettingsItem and ProfileInput are shared building blocks,
 * and getInitials supplies the avatar text whenever no photo is loaded.
 */
package com.zaltaren.callerid.screens.profilescreens

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.HelpOutline
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.Call
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.zaltaren.callerid.api.ImageStorageHelper
import com.zaltaren.callerid.navigation.BottomNavigation
import com.zaltaren.callerid.screens.ads.AdBanner

/**
 * File-private palette shared by every composable below, so changing a value here restyles both
 * screens together.
 */
private val Blue700 = Color(0xFF1769E0)
private val Blue600 = Color(0xFF2677ED)
private val Blue50 = Color(0xFFF5F9FF)
private val ScreenBackground = Color(0xFFFFFFFF)
private val SurfaceColor = Color(0xFFFFFFFF)
private val TextPrimary = Color(0xFF152033)
private val TextSecondary = Color(0xFF6E7A8C)
private val TextMuted = Color(0xFF99A3B2)
private val BorderColor = Color(0xFFE8EDF3)
private val Red = Color(0xFFDC5A63)
private val RedSoft = Color(0xFFFFF1F2)
private val Purple = Color(0xFF7765D8)
private val PurpleSoft = Color(0xFFF4F0FF)

/**
 * Profile tab. It reads the user's fields from preferences, keeps them in Compose state, and
 * refreshes them in an effect so that edits saved by EditProfileScreen appear here.
 */
@Composable
fun ProfileScreen(
    navController: NavController
) {

    // The same Context is used for the preferences and for loading the photo.
    val context = LocalContext.current
    val sharedPref =
        remember {
            // remember keeps one preferences handle across recompositions instead of looking it up
            // on every frame. EditProfileScreen opens the same file name, so both screens see the
            // same keys.
            context.getSharedPreferences("AuthPrefs", Context.MODE_PRIVATE)
        }

    /** User data from SharedPreferences */
    var userName by remember { mutableStateOf(sharedPref.getString("name", "") ?: "") }
    // These starting values show until the effect below runs and overwrites name and email; the
    // photo starts as null, so the initials show first.
    var userEmail by remember { mutableStateOf(sharedPref.getString("email", "no@mail.example") ?: "no@email.com") }
    // Status is read only here, when the screen first enters composition; the effect below does
    // not reload it.
    var userStatus by remember { mutableStateOf(sharedPref.getString("profile_status", "Free account") ?: "Free account") }
    // A loaded Bitmap is held in state so that the avatar recomposes from initials to the photo
    // once it is loaded.
    var profileImage by remember { mutableStateOf<Bitmap?>(null) }

    // Re-read data whenever screen becomes visible
    val backStackEntry = navController.currentBackStackEntry
    // The effect restarts whenever a recomposition sees a different back stack entry object, and
    // it also runs once on first composition. Each run reloads the photo and re-reads name and
    // email, replacing whatever was shown before.
    LaunchedEffect(backStackEntry) {
        // A null result leaves profileImage null, and the card then falls back to initials.
        profileImage = ImageStorageHelper.loadImageFromInternalStorage(context)
        userName = sharedPref.getString("name", "") ?: ""
        userEmail = sharedPref.getString("email", "no@email.com") ?: "no@email.com"
    }

    // The content lambda's padding is applied to the Column below so that the scrolling content is
    // not hidden behind the bottom navigation bar.
    Scaffold(

        bottomBar = {

            BottomNavigation(navController,"PROFILESCREEN")

        },

        containerColor =
            ScreenBackground

    ) { padding ->

        Column(

            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(20.dp)

        ) {

            // Header row: the title column sits at the start, and SpaceBetween pushes the Box to
            // the far end.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {

                // A small caption stacked above the large screen title.
                Column {

                    Text(
                        "YOUR ACCOUNT",
                        color = TextMuted,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 1.1.sp
                    )

                    Text(
                        "Profile",
                        color = TextPrimary,
                        fontSize = 28.sp,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = (-0.8).sp
                    )
                }

                Box {

                }
            }

            Spacer(
                Modifier.height(24.dp)
            )

            /** USER CARD */

            Row(

                modifier = Modifier
                    .fillMaxWidth()
                    .clip(
                        RoundedCornerShape(22.dp)
                    )
                    .background(
                        SurfaceColor
                    )
                    .border(
                        1.dp,
                        BorderColor,
                        RoundedCornerShape(
                            22.dp
                        )
                    )
                    .padding(16.dp),

                verticalAlignment =
                    Alignment.CenterVertically

            ) {

                // A 58dp avatar tile. The photo is clipped to the same 19dp radius as the tile, so
                // the blue background only shows around the initials.
                Box(

                    modifier = Modifier
                        .size(58.dp)
                        .clip(
                            RoundedCornerShape(
                                19.dp
                            )
                        )
                        .background(
                            Blue600
                        ),

                    contentAlignment =
                        Alignment.Center

                ) {
                    // profileImage is a delegated state property, so Kotlin cannot smart-cast it
                    // after the null check, hence the !! on the next line.
                    if (profileImage != null) {
                        // Crop fills the square tile and cuts off the overflow, so a non-square
                        // photo is not stretched.
                        Image(
                            bitmap = profileImage!!.asImageBitmap(),
                            contentDescription = "Profile photo",
                            modifier = Modifier
                                .fillMaxSize()
                                .clip(RoundedCornerShape(19.dp)),
                            contentScale = ContentScale.Crop
                        )
                    } else {
                        // Initials come from the current userName, so they update as soon as the
                        // effect reloads the name.
                        Text(
                            getInitials(userName),
                            color = Color.White,
                            fontWeight =
                                FontWeight.Bold
                        )
                    }
                }

                Spacer(
                    Modifier.width(13.dp)
                )

            // weight(1f) gives this column all the width left after the avatar and the edit
            // button, keeping the button pinned to the right edge.
            Column(
                modifier = Modifier.weight(1f)
            ) {

                // May be blank when no name is stored, because the name defaults to an empty
                // string here.
                Text(
                    userName,
                    color = TextPrimary,
                    fontWeight =
                        FontWeight.Bold
                )

                Text(
                    userEmail,
                    color = TextSecondary,
                    fontSize = 11.sp
                )

                // Status chip: clip before background makes the grey fill follow the 6dp rounded
                // corners.
                Box(

                    modifier = Modifier
                        .clip(
                            RoundedCornerShape(
                                6.dp
                            )
                        )
                        .background(
                            Color(0xFFF1F4F8)
                        )
                        .padding(
                            horizontal = 7.dp,
                            vertical = 4.dp
                        )

                ) {

                    Text(
                        userStatus,
                        color =
                            TextSecondary,
                        fontSize = 9.sp,
                        fontWeight =
                            FontWeight.SemiBold
                    )
                }
            }

            // Edit button; it opens the same route as the "Edit profile" row below.
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .clip(RoundedCornerShape(11.dp))
                    .background(Blue50)
                    .clickable {
                        // The route string must exactly match a destination registered with this
                        // NavController, or navigate will fail.
                        navController.navigate("EDITPROFILESCREEN")
                    },
                contentAlignment = Alignment.Center
            ) {

                // contentDescription is null, so screen readers get no label for this button.
                Icon(
                    imageVector = Icons.Default.Edit,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = Blue600
                )
            }
        }

            /** SETTINGS GROUPS */

            SettingsSection("ACCOUNT") {

                // The trailing lambda fills the onClick parameter, since it is SettingsItem's last
                // parameter.
                SettingsItem(
                    Icons.Default.Person,
                    "Edit profile",
                    "Personal information"
                ){
                    navController.navigate("EDITPROFILESCREEN")
                }

                // Overrides the default blue bg and tint with the purple pair to set the premium
                // row apart.
                SettingsItem(
                    Icons.Default.Star,
                    "SmartCaller Premium",
                    "Unlock all features",
                    bg = PurpleSoft,
                    tint = Purple
                ){
                    navController.navigate("PREMIUMSCREEN")
                }
            }

            SettingsSection(
                "CALLER PROTECTION"
            ) {

                // The rest of the rows pass onClick by name and keep the default blue colours.
                SettingsItem(
                    Icons.Default.Shield,
                    "Privacy",
                    "Manage your privacy" ,
                    onClick = { navController.navigate("PRIVACYSCREEN") }
                )

                SettingsItem(
                    Icons.Outlined.Call,
                    "Caller ID settings",
                    "Identification preferences",
                    onClick = { navController.navigate("CALLERIDSCREEN") }
                )

                SettingsItem(
                    Icons.Default.Block,
                    "Blocked numbers",
                    "Manage blocked callers",
                    onClick = { navController.navigate("BLOCKEDSCREEN") }
                )

                // Route matching is case-sensitive, so this lowercase route must be registered
                // exactly as written.
                SettingsItem(
                    Icons.Default.Security,
                    "App permissions",
                    "Manage app & system permissions",
                    onClick = { navController.navigate("permissions_screen") }
                )

            }

            SettingsSection(
                "SUPPORT"
            ) {

                // The only row in the SUPPORT group; like every item, it still draws its own
                // divider underneath.
                SettingsItem(
                    Icons.AutoMirrored.Filled.HelpOutline,
                    "Help & support",
                    "We're here to help" ,
                    onClick = { navController.navigate("HELPSCREEN") }
                )
            }

            // Spacing between the last group and the ad banner.
            Spacer(Modifier.height(24.dp))

            /** BANNER AD */
            AdBanner(
                adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)
            )

            // Bottom spacing so the banner does not sit flush against the navigation bar.
            Spacer(Modifier.height(8.dp))
        }
    }
}

/**
 * Draws a small uppercase group title above a rounded, bordered white card and places the given
 * rows inside it. Clipping the card to 22dp rounds off the first and last rows' click ripples to
 * match the border.
 */
@Composable
fun SettingsSection(
    title:String,
    content:@Composable ()->Unit
){

    Column(
        modifier =
            Modifier.padding(
                top = 25.dp
            )
    ) {

        // The 4dp start inset lines the caption up slightly inside the card's rounded edge.
        Text(
            title,
            modifier =
                Modifier.padding(
                    start = 4.dp,
                    bottom = 9.dp
                ),
            color = TextMuted,
            fontSize =10.sp,
            fontWeight =
                FontWeight.Bold,
            letterSpacing =
                0.9.sp
        )

        Column(

            modifier = Modifier
                .fillMaxWidth()
                .clip(
                    RoundedCornerShape(
                        22.dp
                    )
                )
                .background(
                    SurfaceColor
                )
                .border(
                    1.dp,
                    BorderColor,
                    RoundedCornerShape(
                        22.dp
                    )
                )

        ) {
            // Items are stacked in the order the caller emits them.
            content()
        }
    }
}



/**
 * Draws one tappable settings row: an icon tile, a title and subtitle, and a chevron, followed by
 * an inset divider. bg and tint default to the blue pair, and callers may override both together.
 */
@Composable
fun SettingsItem(
    icon:ImageVector,
    title:String,
    subtitle:String,
    bg: Color = Blue50,
    tint: Color = Blue600,
    onClick:()->Unit
){

    // clickable comes before padding, so the whole padded row, not just its content, responds to
    // taps.
    Row(

        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() }
            .padding(14.dp),

        verticalAlignment =
            Alignment.CenterVertically

    ) {
        // The 38dp tile clipped to 12dp corners, filled with bg, and holding the icon in tint.
        Box(

            modifier = Modifier
                .size(38.dp)
                .clip(
                    RoundedCornerShape(
                        12.dp
                    )
                )
                .background(bg),

            contentAlignment =
                Alignment.Center

        ) {

            Icon(
                icon,
                null,
                Modifier.size(17.dp),
                tint = tint
            )
        }

        Spacer(
            Modifier.width(12.dp)
        )

        // weight(1f) lets the text take the free width, pushing the chevron to the end.
        Column(
            modifier =
                Modifier.weight(1f)
        ) {

            Text(
                title,
                color = TextPrimary,
                fontSize =12.sp,
                fontWeight =
                    FontWeight.SemiBold
            )

            Text(
                subtitle,
                color = TextMuted,
                fontSize = 10.sp
            )
        }

        // The chevron is decorative only; the row itself handles the click.
        Icon(
            Icons.Default.ChevronRight,
            null,
            modifier = Modifier.size(16.dp),
            tint = TextMuted
        )
    }

    // The divider starts 64dp in, which is 14dp row padding plus the 38dp icon tile plus the 12dp
    // spacer, so the line begins under the text and not under the icon.
    HorizontalDivider(
        modifier = Modifier.padding(
            start = 64.dp
        ),
        thickness = 1.dp,
        color = BorderColor
    )
}


/**
 * Builds avatar text from up to the first two words of a name. Splitting on single spaces leaves
 * empty pieces for repeated spaces, and the blank filter drops them. For example, "  mary  ann
 * lee" becomes mary, ann and lee, of which the first two give "MA". An empty or all-space name
 * leaves nothing to join, so "?" is returned. first() never throws here, because each word left
 * after the filter is non-blank. uppercase() on a Char returns a String, which may hold more than
 * one character.
 */
fun getInitials(fullName: String): String {
    return fullName
        .split(" ")
        .filter { it.isNotBlank() }
        .take(2)
        .joinToString("") { it.first().uppercase() }
        .ifEmpty { "?" }
}

/**
 * The opt-in is required because TopAppBar is marked experimental in Material3.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EditProfileScreen(navController: NavController) {
    val context = LocalContext.current
    // Same file as ProfileScreen, so the keys saved here are the ones that screen reads back.
    val sharedPref = remember { context.getSharedPreferences("AuthPrefs", Context.MODE_PRIVATE) }

    // If no name is stored, the field starts as "Guest", and pressing Save stores that text as the
    // name. The email field behaves the same way with its own default.
    var profileName by remember { mutableStateOf(sharedPref.getString("name", "Guest") ?: "Guest") }
    var profileEmail by remember { mutableStateOf(sharedPref.getString("email", "guest@mail.example") ?: "guest@mail.example") }
    // The phone is edited and saved here, but ProfileScreen does not display it.
    var profilePhone by remember { mutableStateOf(sharedPref.getString("phone", "") ?: "") }
    // Starts as null, so the initials show until the effect finishes loading.
    var profileImage by remember { mutableStateOf<Bitmap?>(null) }

    // Keyed on Unit, so the photo loads once each time this screen enters composition.
    LaunchedEffect(Unit) {
        profileImage = ImageStorageHelper.loadImageFromInternalStorage(context)
    }

    // GetContent hands back a content Uri for the chosen item, or null if the user backs out, in
    // which case nothing changes.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri: Uri? ->
        uri?.let {
            // openInputStream can return null; the safe call below then yields a null bitmap, and
            // nothing is saved.
            val stream = context.contentResolver.openInputStream(it)
            // Decode at a quarter of the original size
            val options = BitmapFactory.Options()
            // A sample size of 4 divides each side by 4 and the pixel count by 16: a 4000x3000
            // photo decodes as 1000x750, keeping memory and the stored file small.
            options.inSampleSize = 4
            // use closes the stream after decoding, even if decoding throws.
            val bitmap = stream?.use { s -> BitmapFactory.decodeStream(s, null, options) }
            // decodeStream returns null for data it cannot read as an image; then nothing is saved
            // and no toast is shown.
            if (bitmap != null) {
                // The photo is saved immediately, independent of the Save button, and
                // ProfileScreen's effect later reads it from the same storage.
                ImageStorageHelper.saveImageToInternalStorage(context, bitmap)
                // Updating state after saving makes the avatar here switch to the new photo on the
                // next recomposition.
                profileImage = bitmap
                Toast.makeText(context, "Photo updated", Toast.LENGTH_SHORT).show()
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        // Back pops without saving, so edits to the text fields are dropped.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = SurfaceColor
                )
            )
        },
        bottomBar = {
            // Save button
            Surface(
                color = SurfaceColor,
                tonalElevation = 1.dp
            ) {
                // apply() queues the write and returns at once, so popping the back stack right
                // after does not wait for disk. Values go under the keys name, email and phone,
                // the ones this screen and ProfileScreen read.
                Button(
                    onClick = {
                        sharedPref.edit()
                            .putString("name", profileName)
                            .putString("email", profileEmail)
                            .putString("phone", profilePhone)
                            .apply()
                        Toast.makeText(context, "Profile updated", Toast.LENGTH_SHORT).show()
                        navController.popBackStack()
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(20.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Blue600),
                    shape = RoundedCornerShape(15.dp)
                ) {
                    // The label is the only child of the button.
                    Text(
                        "Save changes",
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        },
        containerColor = ScreenBackground
    ) { padding ->

        Column(
            modifier = Modifier
                .padding(padding)
                .padding(20.dp)
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            /** Avatar, tap to pick a new photo */
            Box(
                modifier = Modifier
                    .size(75.dp)
                    .clip(CircleShape)
                    .background(Blue50)
                    .clickable { launcher.launch("image/*") },
                contentAlignment = Alignment.Center
            ) {
                // Same delegated-state reason for the !! as in ProfileScreen's avatar.
                if (profileImage != null) {
                    Image(
                        bitmap = profileImage!!.asImageBitmap(),
                        contentDescription = "Profile photo",
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(CircleShape),
                        contentScale = ContentScale.Crop
                    )
                } else {
                    // profileName is state, so the initials follow every keystroke in the name
                    // field until a photo exists.
                    val initials = getInitials(profileName)
                    Text(initials, color = Blue600, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                }
            }

            // A second tap target for the same picker. clickable comes before padding, so the 8dp
            // padding is part of the touch area.
            Text(
                "Change profile photo",
                modifier = Modifier
                    .clickable { launcher.launch("image/*") }
                    .padding(8.dp),
                color = Blue600,
                fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold
            )

            // Space between the photo controls and the input fields.
            Spacer(Modifier.height(20.dp))

            /** Input fields */
            ProfileInput("Full name", Icons.Default.Person, profileName) { profileName = it }
            // Each field only updates local state; nothing reaches preferences until Save is
            // pressed.
            ProfileInput("Email address", Icons.Default.Email, profileEmail) { profileEmail = it }
            // Stored as free text under the key "phone"; it is not checked as a number.
            ProfileInput("Phone number", Icons.Default.Phone, profilePhone) { profilePhone = it }
        }
    }
}

/**
 * A stateless labelled single-line field. The caller owns value, and onChange must write the new
 * text back into it, or typing will not change what is shown.
 */
@Composable
fun ProfileInput(label: String, icon: ImageVector, value: String, onChange: (String) -> Unit) {
    // The 17dp bottom padding spaces consecutive fields apart.
    Column(modifier = Modifier.padding(bottom = 17.dp)) {
        // The label is drawn as separate text above the field, rather than in TextField's own
        // label slot.
        Text(label, color = TextPrimary, fontSize = 11.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(7.dp))
        // singleLine keeps Enter from inserting line breaks, and the indicator colour changes from
        // border grey to blue while the field has focus.
        TextField(
            value = value,
            onValueChange = onChange,
            leadingIcon = { Icon(icon, contentDescription = null, tint = TextMuted) },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            shape = RoundedCornerShape(14.dp),
            colors = TextFieldDefaults.colors(
                focusedTextColor = TextPrimary,
                unfocusedTextColor = TextPrimary,
                focusedContainerColor = SurfaceColor,
                unfocusedContainerColor = SurfaceColor,
                focusedIndicatorColor = Blue600,
                unfocusedIndicatorColor = BorderColor,
                cursorColor = Blue600
            )
        )
    }
}

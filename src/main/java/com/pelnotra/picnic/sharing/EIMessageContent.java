package com.pelnotra.picnic.sharing;

/**
 * The library's name for com.st.EILibraryProject.EIMessageContent.
 */
public class EIMessageContent extends com.st.EILibraryProject.EIMessageContent {
}
